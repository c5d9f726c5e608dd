/*
 * Holds a LoanRepository but exposes no state and no methods.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.ViewModel
import app.network.LoanRepository

class VideoKycViewModel(private val repository: LoanRepository) : ViewModel() {

}
