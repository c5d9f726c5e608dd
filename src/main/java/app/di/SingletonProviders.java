package app.di;

/**
 * One public slot per view-model entry: 36 slots, matching the 36 keys in ViewModelComponent's
 * map.
 */
public final class SingletonProviders extends FragmentComponentBuilderBase {

    /**
     * Slots are not final and start as null; code reading a slot must run after it has been
     * assigned.
     */
    public SwitchingProvider slot0;
    public SwitchingProvider slot1;
    public SwitchingProvider slot2;
    public SwitchingProvider slot3;
    public SwitchingProvider slot4;
    public SwitchingProvider slot5;
    public SwitchingProvider slot6;
    public SwitchingProvider slot7;
    public SwitchingProvider slot8;
    public SwitchingProvider slot9;
    public SwitchingProvider slot10;
    public SwitchingProvider slot11;
    public SwitchingProvider slot12;
    public SwitchingProvider slot13;
    public SwitchingProvider slot14;
    public SwitchingProvider slot15;
    public SwitchingProvider slot16;
    public SwitchingProvider slot17;
    public SwitchingProvider slot18;
    public SwitchingProvider slot19;
    public SwitchingProvider slot20;
    public SwitchingProvider slot21;
    public SwitchingProvider slot22;
    public SwitchingProvider slot23;
    public SwitchingProvider slot24;
    public SwitchingProvider slot25;
    public SwitchingProvider slot26;
    public SwitchingProvider slot27;
    public SwitchingProvider slot28;
    public SwitchingProvider slot29;
    public SwitchingProvider slot30;
    public SwitchingProvider slot31;
    public SwitchingProvider slot32;
    public SwitchingProvider slot33;
    public SwitchingProvider slot34;
    public SwitchingProvider slot35;
}
