package app.kyc.flow

// Injectors of the fragment component (app.di.FragmentComponentImpl), one for each KYC-flow
// fragment; the fragments inject no fields, so they declare nothing.
interface EighthFragmentEntryPoint
/**
 * Each interface stays empty as long as its fragment injects no fields.
 */
interface FifthFragmentEntryPoint
interface FirstFragmentEntryPoint
interface FourthFragmentEntryPoint
interface SecondFragmentEntryPoint
interface SeventhFragmentEntryPoint
interface SixthFragmentEntryPoint
interface ThirdFragmentEntryPoint
