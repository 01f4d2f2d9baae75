package se.pridatro.snakebyte;

/**
 * Lets the test application be injected like the app's own.
 */
@dagger.Module(complete = false, library = true, injects = StandInApplication.class)
public class StandInModule {
}
