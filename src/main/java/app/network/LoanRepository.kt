package app.network

/**
 * Every backend call, each wrapped in the ApiResponse family. The calls with a continuation class
 * in this package are implemented in LoanRepositoryImpl, whose state machines use those classes.
 */
abstract class LoanRepository(val customerApi: CustomerApi, val appVersionApi: AppVersionApi)
