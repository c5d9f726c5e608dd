package app.di;

/**
 * Injector of the application; the application injects no fields, so it declares nothing.
 */
public interface ApplicationInjector {}
