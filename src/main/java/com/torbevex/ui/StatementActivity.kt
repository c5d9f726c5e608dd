/*
 * Lists the customer's loans ten at a time. onCreate reads the stored session token, wires the
 * list, observes loanHistoryResponse through StatementResultHandler branch 1 and asks for the
 * first page; the adapter hands a tapped loan to branch 0. Each further page is asked for by
 * loadPage when the list reaches its bottom. isLoading and isLastPage are its shared guards and
 * page is the counter it advances. loadPage sets isLoading but never clears it, so no further page
 * is asked for until something else sets it back to false.
 */
package com.torbevex.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ObserverFunctionAdapter
import app.callbacks.StatementResultHandler
import app.callbacks.StatementStoreProvider
import com.torbevex.R
import com.torbevex.models.LoanContent
import com.torbevex.models.LoanHistoryRequest
import com.torbevex.viewmodel.LoanHistoryViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * The statements screen, opened from the profile with the contact-us page's URL
 * ("contact_us_url"): the customer's loans page by page (the next page when the list is scrolled
 * to its end, until the last); a loan opens its details.
 */
class StatementActivity : SecureBaseActivity() {
    lateinit var loadingDialog: c_2
    lateinit var adapter: LoanHistoryAdapter
    var contactUsUrl: String? = null
    /** A page is being loaded. */
    var isLoading = false
    /** The last page has come. */
    var isLastPage = false
    /**
     * Index of the next page to ask for: it starts at 0 and rises by one per request, whatever the
     * answer.
     */
    private var page = 0
    private var authToken: String? = null
    val viewModel by ViewModelLazy(LoanHistoryViewModel::class, { StatementStoreProvider(this, 1)() as ViewModelStore },
        { StatementStoreProvider(this, 0)() as ViewModelProvider.Factory }, { StatementStoreProvider(this, 2)() as CreationExtras })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statement)
        contactUsUrl = intent.getStringExtra("contact_us_url")
        authToken = AppPreferences(this).getString("xcc-auth")
        loadingDialog = c_2(this)
        adapter = LoanHistoryAdapter(StatementResultHandler(this, 0))
        val list = findViewById<RecyclerView>(R.id.statement_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the last row is fully shown. onScrolled
                // fires on each scroll step, and also with dx = dy = 0 after a layout pass, so a
                // first page that fits on the screen asks for the next one at once. The guard in
                // loadPage keeps this to one request at a time.
                if (!recyclerView.canScrollVertically(1)) loadPage()
            }
        })
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        viewModel.loanHistoryResponse.observe(this, ObserverFunctionAdapter(StatementResultHandler(this, 1)))
        loadPage()
    }

    /** The next page, unless one is loading or the last has come; a footer row shows meanwhile. */
    private fun loadPage() {
        if (isLoading || isLastPage) return
        isLoading = true
        // With no loans yet there is no footer, so the first page shows none. Otherwise the footer
        // takes position items.size: with 10 loans it sits at position 10 and the count becomes
        // 11.
        if (adapter.items.isNotEmpty()) {
            adapter.hasLoadingFooter = true
            adapter.notifyItemInserted(adapter.items.size)
        }
        // Sends the current page and then increments it, so the first call asks for page 0 of size
        // 10 and the next for page 1.
        viewModel.getLoanHistory(authToken, LoanHistoryRequest(page++, 10))
    }
}

/** The loans of the statements screen; a tapped loan goes to [onClick]; a loading footer row. */
class LoanHistoryAdapter(private val onClick: (Any?) -> Any?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = mutableListOf<LoanContent>()
    var hasLoadingFooter = false

    override fun getItemCount() = items.size + if (hasLoadingFooter) 1 else 0

    /**
     * Rows below items.size are loans (type 0); the single row after them is the footer (type 1).
     */
    override fun getItemViewType(position: Int) = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(if (viewType == 0) R.layout.item_statement else R.layout.progress_circle_progress_dialog, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer row has nothing to bind.
        if (position >= items.size) return
        val item = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.txt_statement_account).text = item.loanAccountNumber
        // A principal of 50000 shows as "₹ 50000".
        view.findViewById<TextView>(R.id.txt_statement_amount).text = "₹ ${item.principalLoanAmount}"
        view.findViewById<TextView>(R.id.txt_statement_date).text = item.disbursalDate
        view.findViewById<TextView>(R.id.txt_statement_status).text = item.loanStatus
        view.setOnClickListener { onClick(item) }
    }
}
