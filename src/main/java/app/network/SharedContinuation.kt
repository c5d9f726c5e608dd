/*
 * One shared ApiResponse with no data; RepaymentResponseCallback recognizes it by identity (===)
 * before it looks at any other result.
 */
package app.network

object SharedContinuation : ApiResponse<Nothing>()
