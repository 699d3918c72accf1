package com.valsara.lampsos.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.valsara.lampsos.R;

import kotlin.NoWhenBranchMatchedException;

public final class ActionView extends AppCompatImageView {
  private static final int[] STATE_ON = new int[]{ R.attr.state_on };
  private static final int[] STATE_OFF = new int[]{ R.attr.state_off };
  private ViewState viewState = ViewState.OFF;
  /**
   * Not a constant, so it is still false while the super constructor builds the drawable state
   * and viewState is not set yet; after that the custom-state branch below runs.
   */
  private final boolean useCustomStates = Boolean.parseBoolean("true");

  public ActionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static final int[] mergeStates(int[] baseState, int[] additionalState) {
    return View.mergeDrawableStates(baseState, additionalState);
  }

  @SuppressWarnings("unused")
  public final ViewState getViewState() {
    return this.viewState;
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    int[] mergedState;
    if (!this.useCustomStates) {
      mergedState = super.onCreateDrawableState(extraSpace);
    } else {
      switch (this.viewState) {
        case ON:
          // Ask the parent for one extra slot, since mergeDrawableStates writes the added state
          // into the base array and needs room for it.
          mergedState = mergeStates(super.onCreateDrawableState(extraSpace + 1), STATE_ON);
          break;
        case OFF:
          mergedState = mergeStates(super.onCreateDrawableState(extraSpace + 1), STATE_OFF);
          break;
        case DISABLE:
          // DISABLE adds no custom state, so no extra slot is reserved.
          mergedState = super.onCreateDrawableState(extraSpace);
          break;
        default:
          throw new NoWhenBranchMatchedException();
      }
    }
    return mergedState;
  }

  public final void setViewState(ViewState value) {
    // Setting the same state again skips the redundant refresh.
    if (this.viewState == value) return;
    // The field must be set before refreshDrawableState, which rebuilds the state through
    // onCreateDrawableState and reads viewState.
    this.viewState = value;
    refreshDrawableState();
    setEnabled(value != ViewState.DISABLE);
  }

  /** Drawable state of the view; DISABLE also disables the view. */
  public enum ViewState {
    ON,
    OFF,
    DISABLE
  }
}
