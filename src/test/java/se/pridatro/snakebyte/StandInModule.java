package se.pridatro.snakebyte;

/**
 * Lets the test application be injected like the app's own, and gives the graph a test's own
 * dialog screen.
 */
@dagger.Module(complete = false, library = true, injects = {StandInApplication.class,
        se.pridatro.market.v2.gui.LayoutDialogManagerTest.Greeting.class})
public class StandInModule {
}
