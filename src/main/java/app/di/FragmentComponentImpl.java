package app.di;

import app.kyc.flow.EighthFragmentEntryPoint;
import app.kyc.flow.FifthFragmentEntryPoint;
import app.kyc.flow.FirstFragmentEntryPoint;
import app.kyc.flow.FourthFragmentEntryPoint;
import app.kyc.flow.SecondFragmentEntryPoint;
import app.kyc.flow.SeventhFragmentEntryPoint;
import app.kyc.flow.SixthFragmentEntryPoint;
import app.kyc.flow.ThirdFragmentEntryPoint;
import components.FragmentLevelComponent;
import generated.GeneratedComponentMarker;

/**
 * Fragment-level component: implementing all eight fragment entry points lets each KYC-flow
 * fragment fetch its bindings by casting this one object.
 */
public final class FragmentComponentImpl implements FirstFragmentEntryPoint, SecondFragmentEntryPoint, ThirdFragmentEntryPoint, FourthFragmentEntryPoint, FifthFragmentEntryPoint, SixthFragmentEntryPoint, SeventhFragmentEntryPoint, EighthFragmentEntryPoint, FragmentLevelComponent, GeneratedComponentMarker {

    /**
     * Parent view-model component; bindings not held here are reached through it.
     */
    public final ViewModelComponent viewModelC;

    public FragmentComponentImpl(ViewModelComponent viewModelC) {
        this.viewModelC = viewModelC;
    }
}
