package app.dispatch

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.core.os.bundleOf
import app.callbacks.LoanDocumentShareClickListener
import app.listeners.ActionClickListener
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.models.LoanDetailsResposne
import com.torbevex.models.LoanDisbursalResponse
import com.torbevex.ui.ActivityAccountDisbursal
import com.torbevex.ui.LoanStatementDetailsActivity
import com.torbevex.utils.MessageDialogFragment
import com.google.firebase.crashlytics.internal.concurrency.b_2
import java.text.SimpleDateFormat
import java.util.Locale
/* The left-out kinds' imports:
import app.collection.LruMap
import app.collection.ObjectIntTable
import app.serial.GeneratedDescriptor
import app.snapshot.SnapshotFactory
import app.state.IdSet
import app.state.SnapshotRegistry
import app.state.StateObserver
import app.state.StateSnapshot
import app.task.PaymentListAdapter
import app.text.font.FontLookup
import app.text.font.FontLookupResult
import app.text.font.FontResolver
import app.text.font.TypefaceLoader
import com.torbevex.models.BankDetailInnerResponse
import com.torbevex.models.GetBankDetailsResponse
import com.torbevex.ui.BankAccountsActivity
import com.google.firebase.datastorage.JavaDataStorage
import kotlin.jvm.internal.TypeReference
*/

class CallbackDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : (Any?) -> Any? {

    override fun invoke(obj: Any?): Any? {
        return when (kind) {
            // Printing the collection itself as an element would recurse without end, so a
            // self-reference is rendered as a placeholder instead.
            0 -> if (obj === target as AbstractCollection<*>) "(this Collection)" else obj.toString()
            1 -> {
                val entry = obj as Map.Entry<*, *>
                val map = target as AbstractMap<*, *>
                StringBuilder().apply {
                    // The key and the value are checked separately, because a map can hold itself
                    // on either side of an entry.
                    append(if (entry.key === map) "(this Map)" else entry.key)
                    append('=')
                    append(if (entry.value === map) "(this Map)" else entry.value)
                }.toString()
            }

            /* Left out: kind 2 (Compose text's typeface request cache), whose cache and loader
             are internal to that library. Nothing in the app makes it.
            2 -> {
                val request = obj as FontLookup
                // The cache key is rebuilt from the request's four fields, so lookups match on
                // family, weight, style and loader key together.
                val key = FontLookup(request.family, request.weight, request.style, request.loaderKey)
                val resolver = target as FontResolver
                val cache = resolver.requestCache
                // A cached result is reused only while it is still marked cacheable.
                val result = run lookup@{
                    // The lock is held only around cache access and released during the load. Two
                    // threads missing on the same key may therefore both load the font.
                    synchronized(cache.lock) {
                        val cached = (cache.entries as LruMap).get(key) as FontLookupResult?
                        if (cached != null) {
                            if (cached.cacheable) {
                                return@lookup cached
                            }
                            (cache.entries as LruMap).remove(key)
                        }
                    }
                    // A failed load leaves the cache untouched, so the next request for this key
                    // tries again.
                    val loaded = try {
                        FontLookupResult(
                            (resolver.loaderHolder.loader as TypefaceLoader).load(request.family, request.weight)
                        )
                    } catch (e: Exception) {
                        // Every loader exception is rethrown as IllegalStateException with the
                        // cause attached. Callers see one exception type.
                        throw IllegalStateException("Could not load font", e)
                    }
                    synchronized(cache.lock) {
                        // A concurrent load may have stored this key first. The entry already in
                        // the cache is kept, and this thread still returns its own result.
                        if ((cache.entries as LruMap).get(key) == null) {
                            (cache.entries as LruMap).put(key, loaded)
                        }
                    }
                    loaded
                }
                // Callers get the loaded value, not the result wrapper that carries the cacheable
                // flag.
                result.value
            }
            */

            3 -> (target as () -> Any?).invoke()
            /* Left out: kinds 4 to 7 (Firebase's data storage, Kotlin's type reference, Compose's
             snapshots and their read observer), lambdas of those libraries' private members.
             Nothing in the app makes them.
            4 -> JavaDataStorage.a(target as JavaDataStorage, obj as Context)
            5 -> {
                // The argument type is never instantiated, so any non-null value fails the cast.
                if (obj != null) {
                    throw ClassCastException()
                }
                TypeReference.a(target as TypeReference)
            }

            6 -> {
                // The snapshot's id goes into the shared open set only after the factory returns,
                // so a throwing factory registers nothing.
                val snapshot = (target as SnapshotFactory).invoke(obj as IdSet) as StateSnapshot
                // Replacing openIds under the registry lock keeps concurrent snapshot creation
                // from losing ids.
                synchronized(SnapshotRegistry.lock) {
                    SnapshotRegistry.openIds = SnapshotRegistry.openIds.including(snapshot.snapshotId())
                }
                snapshot
            }

            7 -> {
                val observer = target as StateObserver
                synchronized(observer.lock) {
                    // A read may only be recorded while a map and a scope are current. If either
                    // is null, the `!!` throws.
                    val scopeMap = observer.currentMap!!
                    val scope = scopeMap.currentScope!!
                    val token = scopeMap.currentToken
                    var values = scopeMap.currentValues
                    // The values table is created on the first read in a scope. It is stored both
                    // as current and under the scope, so later reads in that scope reuse it.
                    if (values == null) {
                        values = ObjectIntTable()
                        scopeMap.currentValues = values
                        scopeMap.scopeValues.put(scope, values)
                    }
                    scopeMap.recordRead(obj, token, scope, values)
                }
                Unit
            }
            */

            8 -> {
                val result = obj as ApiResponse<*>
                val disbursalActivity = target as ActivityAccountDisbursal
                // A SharedContinuation result is skipped here with no change to the loading
                // dialog.
                if (result !is SharedContinuation) {
                    if (result is SuccessResult) {
                        disbursalActivity.loadingDialog.q()
                        val loanDisbursalDetailsResponse = result.data as LoanDisbursalResponse
                        // A null response makes the amount and account text read as the string
                        // "null".
                        val response = loanDisbursalDetailsResponse.response
                        (disbursalActivity.binding.loanAmountText as TextView).setText(
                            (response?.disbursedLoanAmount).toString()
                        )
                        (disbursalActivity.binding.accountNumberText as TextView).setText(
                            (response?.maskedBankAccountNumber).toString()
                        )
                        (disbursalActivity.binding.repaymentDateText as TextView).setText(
                            response?.repaymentDate?.let { date -> SimpleDateFormat(
                                "dd-MM-yyyy",
                                Locale.getDefault()
                            ).format(
                                SimpleDateFormat(
                                    "yyyy-MM-dd",
                                    Locale.getDefault()
                                ).parse(
                                    date
                                )!!
                            ) }
                        )
                    } else {
                        if (result !is ErrorResult) {
                            // ApiResponse is expected to be one of three kinds. Anything else
                            // fails loudly instead of being ignored.
                            throw NoWhenBranchMatchedException()
                        }
                        disbursalActivity.loadingDialog.q()
                    }
                }
                Unit
            }

            /* Left out: kind 9, the accounts of BankAccountsActivity, which that
             screen handles in its own observer (its dialog and adapter are private there).
            9 -> {
                val result = obj as ApiResponse<*>
                val bankAccountsActivity = target as BankAccountsActivity
                if (result is SharedContinuation) {
                    bankAccountsActivity.loadingDialog.x()
                } else if (result is SuccessResult) {
                    bankAccountsActivity.loadingDialog.q()
                    val getBankDetailsResponse = result.data as GetBankDetailsResponse
                    // Labels and the list are filled only when responseCode is 0. Any other code
                    // leaves the screen as it was, once the dialog call has run.
                    if (getBankDetailsResponse.responseCode == 0) {
                        ((bankAccountsActivity.binding.Y as com.google.android.gms.internal.measurement.c_2)
                            .a0 as TextView).setText(
                            getBankDetailsResponse.response?.getOrNull(
                                0
                            )?.bankName?.takeIf { it.isNotEmpty() } ?: "N/A"
                        )
                        ((bankAccountsActivity.binding.Y as com.google.android.gms.internal.measurement.c_2)
                            .Y as TextView).setText(
                            getBankDetailsResponse.response?.getOrNull(
                                0
                            )?.maskedIfsc?.takeIf { it.isNotEmpty() } ?: "N/A")
                        ((bankAccountsActivity.binding.Y as com.google.android.gms.internal.measurement.c_2)
                            .Z as TextView).setText(
                            getBankDetailsResponse.response?.getOrNull(
                                0
                            )?.maskedAccountNumber?.takeIf { it.isNotEmpty() } ?: "N/A")

                        // A null account list gives an empty adapter, so the RecyclerView is still
                        // replaced.
                        val accounts = getBankDetailsResponse.response?.map {
                            BankDetailInnerResponse(
                                it.maskedAccountNumber, it.maskedIfsc, it.bankName
                            )
                        } ?: emptyList()

                        // The adapter is kept on the activity as well as attached to the
                        // RecyclerView.
                        bankAccountsActivity.adapter = PaymentListAdapter(accounts, 2)
                        (bankAccountsActivity.binding.Z as RecyclerView).adapter =
                            bankAccountsActivity.adapter
                    }
                } else {
                    if (result !is ErrorResult) {
                        throw NoWhenBranchMatchedException()
                    }
                    bankAccountsActivity.loadingDialog.q()
                }
                Unit
            }
            */

            10 -> {
                val result = obj as ApiResponse<*>
                val loanStatementDetailsActivity = target as LoanStatementDetailsActivity
                if (result is SharedContinuation) {
                    loanStatementDetailsActivity.loadingDialog.x()
                } else if (result is SuccessResult) {
                    loanStatementDetailsActivity.loadingDialog.q()
                    val loanDetailsResposne = result.data as LoanDetailsResposne
                    val response = loanDetailsResposne.response
                    if (response != null) {
                        (loanStatementDetailsActivity.binding.accountNumberText as TextView).text =
                            response.loanAccountNumber ?: "-"
                        val constraintLayout =
                            loanStatementDetailsActivity.binding.root as ConstraintLayout

                        // Each view is looked up by id and may be absent from this layout. Every
                        // assignment is null-safe, so missing views are skipped.
                        val layoutLendingPartner = constraintLayout.findViewById<TextView>(
                            R.id.txtLendingPartner
                        )
                        layoutLendingPartner?.text = response.lendingPartner ?: "-"

                        val layoutLoanAmount = constraintLayout.findViewById<TextView>(
                            R.id.txtDisbursedLoanAmount
                        )
                        // Amounts are printed as doubles, so 5000 shows as "₹ 5000.0".
                        layoutLoanAmount?.text = response.principalLoanAmount?.let {
                            "₹ ${it.toDouble()}"
                        } ?: "-"

                        val layoutDisbursalAmount = constraintLayout.findViewById<TextView>(
                            R.id.txtDisbursalLoanAmount
                        )
                        layoutDisbursalAmount?.text = response.disbursedLoanAmount?.let {
                            "₹ ${it.toDouble()}"
                        } ?: "-"
                        val layoutLoanStatus = constraintLayout.findViewById<TextView>(
                            R.id.txtLoanStatus
                        )
                        layoutLoanStatus?.text = response.loanStatus
                        // Any status other than the three known ones falls back to the closed
                        // background.
                        val background = when (response.loanStatus) {
                            "CLOSED" -> R.drawable.layerlist_bg_closed
                            "OVERDUE" -> R.drawable.layerlist_bg_overdue
                            "ACTIVE" -> R.drawable.layerlist_bg_active
                            else -> R.drawable.layerlist_bg_closed
                        }

                        // The status view is looked up again by the same id before its background
                        // is set.
                        constraintLayout.findViewById<TextView>(
                            R.id.txtLoanStatus
                        )?.background = loanStatementDetailsActivity.getDrawable(background)


                        val tenure = response.tenureInDays?.toString()

                        val layoutLoanTenure = constraintLayout.findViewById<TextView>(
                            R.id.txtLoanTenure
                        )
                        layoutLoanTenure?.text = "$tenure Days"
                        val layoutDisbursalDate = constraintLayout.findViewById<TextView>(
                            R.id.txtLoanDisbursalDate
                        )
                        layoutDisbursalDate?.text = if (!response.disbursalDate.isNullOrEmpty()) {
                            SimpleDateFormat(
                                "dd-MM-yyyy",
                                Locale.getDefault()
                            ).format(
                                SimpleDateFormat(
                                    "yyyy-MM-dd",
                                    Locale.getDefault()
                                ).parse(response.disbursalDate!!)!!
                            )
                        } else "NA"
                        val repaymentDate = constraintLayout.findViewById<TextView>(
                            R.id.closeAtDate
                        )
                        repaymentDate?.text = if (!response.closedDate.isNullOrEmpty()) {
                            SimpleDateFormat(
                                "dd-MM-yyyy",
                                Locale.getDefault()
                            ).format(
                                SimpleDateFormat(
                                    "yyyy-MM-dd",
                                    Locale.getDefault()
                                ).parse(response.closedDate!!)!!
                            )
                        } else "NA"
                        val statementDetails = constraintLayout.findViewById<LinearLayout>(
                            R.id.viewDocuments
                        )
                        // The last argument picks which document the listener shares: 0 for
                        // statements, 1 for the disbursal letter, 2 for the agreement.
                        statementDetails?.setOnClickListener(
                            LoanDocumentShareClickListener(
                                response,
                                loanStatementDetailsActivity,
                                0
                            )
                        )

                        val cardFullRepayment = constraintLayout.findViewById<LinearLayout>(
                            R.id.cardFullRepayment
                        )
                        // Kind 14 of ActionClickListener handles the full-repayment card. The
                        // activity is passed as its target.
                        cardFullRepayment?.setOnClickListener(
                            ActionClickListener(
                                14,
                                loanStatementDetailsActivity
                            )
                        )
                        val disbursalLetterDetails = constraintLayout.findViewById<LinearLayout>(
                            R.id.disbursalLetterDetails
                        )
                        disbursalLetterDetails?.setOnClickListener(
                            LoanDocumentShareClickListener(
                                response,
                                loanStatementDetailsActivity,
                                1
                            )
                        )
                        val agreementDetails = constraintLayout.findViewById<LinearLayout>(
                            R.id.agreementDetails
                        )
                        agreementDetails?.setOnClickListener(
                            LoanDocumentShareClickListener(
                                response,
                                loanStatementDetailsActivity,
                                2
                            )
                        )
                    }
                } else {
                    if (result !is ErrorResult) {
                        throw NoWhenBranchMatchedException()
                    }
                    val loadingDialog = loanStatementDetailsActivity.loadingDialog
                    loadingDialog.q()
                    val message = result.message
                    val title = loanStatementDetailsActivity.resources.getString(R.string.error)
                    val okListener = b_2(7)
                    val dialog = MessageDialogFragment()
                    // The dialog reads these argument keys: the attempt counts, the message and
                    // the title.
                    val bundle = bundleOf(
                        "attemptsLeft" to
                        4,
                        "message" to
                        message
                    )
                    bundle.putString("messageTitle", title)
                    bundle.putInt("currentAttempt", 1)
                    dialog.arguments = bundle
                    // The callback is set before the dialog is shown, so it is in place by the
                    // first display.
                    dialog.callback = okListener
                    // The tag identifies the dialog in the fragment manager.
                    dialog.show(
                        loanStatementDetailsActivity.supportFragmentManager,
                        "OtpErrorDialog"
                    )

                }
                Unit
            }

            /* Left out: kotlinx serialization's generated descriptor (not among the app's
             libraries). Nothing in the app makes it.
            else -> {
                // The argument is an element index. It must be valid for both the names list and
                // childAt, or the lookup throws.
                val index = obj as Int
                val descriptor = target as GeneratedDescriptor
                "${descriptor.names[index]}: ${descriptor.childAt(index).name()}"
            }
            */
            else -> throw IllegalArgumentException("No callback of kind $kind")
        }
    }
}
