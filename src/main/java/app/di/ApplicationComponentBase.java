/*
 * Abstract base for the activity-level component. It gathers the entry point interfaces from
 * app.callbacks together with Hilt's ActivityComponent and the fragment builder entry point into
 * one type. ViewModelComponent extends it, so a single ViewModelComponent instance serves every
 * one of these interfaces for an activity.
 */
package app.di;

import app.callbacks.EighteenthScreenEntryPoint;
import app.callbacks.EleventhScreenEntryPoint;
import app.callbacks.FifteenthScreenEntryPoint;
import app.callbacks.FifthScreenEntryPoint;
import app.callbacks.FirstScreenEntryPoint;
import app.callbacks.FourteenthScreenEntryPoint;
import app.callbacks.FourthScreenEntryPoint;
import app.callbacks.KeyFactFlowMarker;
import app.callbacks.LoanFlowMarker;
import app.callbacks.NineteenthScreenEntryPoint;
import app.callbacks.NinthScreenEntryPoint;
import app.callbacks.PlainMarker;
import app.callbacks.ProfileMarker;
import app.callbacks.SecondScreenEntryPoint;
import app.callbacks.SeventeenthScreenEntryPoint;
import app.callbacks.SeventhScreenEntryPoint;
import app.callbacks.SixteenthScreenEntryPoint;
import app.callbacks.SixthScreenEntryPoint;
import app.callbacks.TenthScreenEntryPoint;
import app.callbacks.ThirdScreenEntryPoint;
import app.callbacks.ThirteenthScreenEntryPoint;
import app.callbacks.TwelfthScreenEntryPoint;
import app.callbacks.TwentiethScreenEntryPoint;
import app.callbacks.TwentyEighthScreenEntryPoint;
import app.callbacks.TwentyFifthScreenEntryPoint;
import app.callbacks.TwentyFirstScreenEntryPoint;
import app.callbacks.TwentyNinthScreenEntryPoint;
import app.callbacks.TwentySeventhScreenEntryPoint;
import app.callbacks.VideoKycComponent;
import app.callbacks.WebVkycComponent;
import app.callbacks.YearMarker;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The class has no body, so the concrete subclass ViewModelComponent must implement every abstract
 * method these interfaces declare; fragmentComponentBuilder there is one of them. Adding an
 * interface with a new abstract method therefore means adding its body in ViewModelComponent, or
 * the build fails.
 */
public abstract class ApplicationComponentBase implements FirstScreenEntryPoint, SecondScreenEntryPoint, ThirdScreenEntryPoint, FourthScreenEntryPoint, FifthScreenEntryPoint, SixthScreenEntryPoint, SeventhScreenEntryPoint, PlainMarker, NinthScreenEntryPoint, TenthScreenEntryPoint, EleventhScreenEntryPoint, TwelfthScreenEntryPoint, ThirteenthScreenEntryPoint, FourteenthScreenEntryPoint, FifteenthScreenEntryPoint, SixteenthScreenEntryPoint, SeventeenthScreenEntryPoint, EighteenthScreenEntryPoint, NineteenthScreenEntryPoint, TwentiethScreenEntryPoint, TwentyFirstScreenEntryPoint, LoanFlowMarker, KeyFactFlowMarker, ProfileMarker, TwentyFifthScreenEntryPoint, YearMarker, TwentySeventhScreenEntryPoint, TwentyEighthScreenEntryPoint, TwentyNinthScreenEntryPoint, VideoKycComponent, WebVkycComponent, ActivityComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {}
