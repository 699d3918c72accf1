package app.sos.flash;

public final class MorseStateMap {
    /**
     * Sized by the Phase count, so every phase has a slot. Indexed by ordinal, so reordering Phase
     * moves slots without changing the case numbers. Unlisted phases stay 0.
     */
    public static final int[] PHASE_CASES = new int[SosEmitter.Phase.values().length];

    static {
        PHASE_CASES[SosEmitter.Phase.Start.ordinal()] = 1;
        PHASE_CASES[SosEmitter.Phase.Ti.ordinal()] = 2;
        PHASE_CASES[SosEmitter.Phase.Taah1.ordinal()] = 3;
        PHASE_CASES[SosEmitter.Phase.Taah2.ordinal()] = 4;
        PHASE_CASES[SosEmitter.Phase.Taah3.ordinal()] = 5;
        PHASE_CASES[SosEmitter.Phase.SpaceIn.ordinal()] = 6;
        PHASE_CASES[SosEmitter.Phase.Space6.ordinal()] = 7;
        PHASE_CASES[SosEmitter.Phase.Space5.ordinal()] = 8;
        PHASE_CASES[SosEmitter.Phase.Space4.ordinal()] = 9;
        PHASE_CASES[SosEmitter.Phase.Space3.ordinal()] = 10;
        PHASE_CASES[SosEmitter.Phase.Space2.ordinal()] = 11;
        PHASE_CASES[SosEmitter.Phase.SpaceOut.ordinal()] = 12;
        PHASE_CASES[SosEmitter.Phase.End.ordinal()] = 13;
    }
}
