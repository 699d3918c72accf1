package app.sos.flash;

public final class MorseStateMap {
    /**
     * Sized by the SosState count, so every state has a slot. Indexed by ordinal, so reordering
     * SosState moves slots without changing the case numbers. Unlisted states stay 0.
     */
    public static final int[] PHASE_CASES = new int[SosEmitter.SosState.values().length];

    static {
        PHASE_CASES[SosEmitter.SosState.Start.ordinal()] = 1;
        PHASE_CASES[SosEmitter.SosState.Ti.ordinal()] = 2;
        PHASE_CASES[SosEmitter.SosState.Taah1.ordinal()] = 3;
        PHASE_CASES[SosEmitter.SosState.Taah2.ordinal()] = 4;
        PHASE_CASES[SosEmitter.SosState.Taah3.ordinal()] = 5;
        PHASE_CASES[SosEmitter.SosState.SpaceIn.ordinal()] = 6;
        PHASE_CASES[SosEmitter.SosState.Space6.ordinal()] = 7;
        PHASE_CASES[SosEmitter.SosState.Space5.ordinal()] = 8;
        PHASE_CASES[SosEmitter.SosState.Space4.ordinal()] = 9;
        PHASE_CASES[SosEmitter.SosState.Space3.ordinal()] = 10;
        PHASE_CASES[SosEmitter.SosState.Space2.ordinal()] = 11;
        PHASE_CASES[SosEmitter.SosState.SpaceOut.ordinal()] = 12;
        PHASE_CASES[SosEmitter.SosState.End.ordinal()] = 13;
    }
}
