/*
 * Fragment-level component, one per build call on ViewModelComponent's fragment builder. It stores
 * only the activity's ViewModelComponent and reaches the singleton and retained components through
 * it. As a final class that declares no methods, it shows that the fragment entry point interfaces
 * it lists leave nothing abstract for it to implement.
 */
package app.di;

import app.kyc.flow.EighthFragmentEntryPoint;
import app.kyc.flow.FifthFragmentEntryPoint;
import app.kyc.flow.FirstFragmentEntryPoint;
import app.kyc.flow.FourthFragmentEntryPoint;
import app.kyc.flow.SecondFragmentEntryPoint;
import app.kyc.flow.SeventhFragmentEntryPoint;
import app.kyc.flow.SixthFragmentEntryPoint;
import app.kyc.flow.ThirdFragmentEntryPoint;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

public final class FragmentComponentImpl implements FirstFragmentEntryPoint, SecondFragmentEntryPoint, ThirdFragmentEntryPoint, FourthFragmentEntryPoint, FifthFragmentEntryPoint, SixthFragmentEntryPoint, SeventhFragmentEntryPoint, EighthFragmentEntryPoint, FragmentComponent, GeneratedComponent {

    /**
     * Set once in the constructor; the builder always passes its outer component, so it is never
     * null there.
     */
    public final ViewModelComponent viewModelC;

    public FragmentComponentImpl(ViewModelComponent viewModelC) {
        this.viewModelC = viewModelC;
    }
}
