/*
 * Checks app startup under Robolectric: the application made from the manifest is TorbeVexApp, and
 * it has installed CrashReportingHandler as the default uncaught-exception handler. Two activities
 * on a Hilt base each get their own VideoKycViewModel, and both hold the one repository of the
 * app's singleton component.
 */
package app.di

import androidx.activity.viewModels
import com.torbevex.TorbeVexApp
import com.torbevex.ui.Hilt_ActivityVideoKyc
import com.torbevex.utils.CrashReportingHandler
import com.torbevex.viewmodel.VideoKycViewModel
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Extending the generated Hilt base makes the activity injected. It also gives the activity
     * Hilt's default view-model factory, which viewModels() uses.
     */
    class VideoKycScreen : Hilt_ActivityVideoKyc() {
        val viewModel: VideoKycViewModel by viewModels()
    }

    @Test
    fun appFromManifestInstallsCrashHandlerAndGivesGraphViewModels() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is TorbeVexApp)
        // The handler is process-wide, so this shows what the app did when it was created.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashReportingHandler)

        val first = Robolectric.buildActivity(VideoKycScreen::class.java).setup().get()
        val second = Robolectric.buildActivity(VideoKycScreen::class.java).setup().get()
        // setup() has run onCreate, where the Hilt base injects the activity.
        assertTrue(first.injected)
        // VideoKycViewModel has only a LoanRepository constructor: only the graph can build it,
        // one per activity, each with the one singleton repository.
        assertNotSame(first.viewModel, second.viewModel)
        assertSame(repositoryOf(first.viewModel), repositoryOf(second.viewModel))
        // The app component's own provider returns the same object, so the repository is scoped to
        // the singleton component.
        assertSame((app as TorbeVexApp).generatedComponent().let { (it as SingletonComponentImpl).loanRepositoryProvider.get() }, repositoryOf(first.viewModel))
    }

    /**
     * Reads the private field by name; if the field is renamed, the test fails with
     * NoSuchFieldException.
     */
    private fun repositoryOf(viewModel: VideoKycViewModel): Any =
        VideoKycViewModel::class.java.getDeclaredField("repository").apply { isAccessible = true }.get(viewModel)
}
