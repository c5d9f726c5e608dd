/*
 * Holds the repayment dashboard's loan figures as read by Gson, and carries them between screens
 * as a Parcelable. writeToParcel turns the whole model into one JSON string, and createFromParcel
 * parses that string back. This makes the @SerializedName keys the parcel format too, so renaming
 * one changes both.
 */
package com.torbevex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The loan on the repayment dashboard. Handed between screens as a Parcelable, written as its
 * JSON.
 */
data class LoanRepaymentModel(
    @SerializedName("loanDetails") val loanDetails: LoanDetails?
) : Parcelable {
    data class LoanDetails(
        @SerializedName("loanAccountNumber") val loanAccountNumber: String?,
        @SerializedName("loanTimelineStatus") val loanTimelineStatus: String?,
        @SerializedName("loanTenureInDays") val loanTenureInDays: String?,
        @SerializedName("principalLoanAmount") val principalLoanAmount: Double?,
        @SerializedName("totalInterestAmount") val totalInterestAmount: Double?,
        @SerializedName("emiDueAmount") val emiDueAmount: Double?,
        @SerializedName("emiDueDate") val emiDueDate: String?,
        @SerializedName("overDueCharges") val overDueCharges: Double?,
        @SerializedName("lateFees") val lateFees: Double?,
        @SerializedName("isEmiDueCreated") val isEmiDueCreated: Boolean?,
        @SerializedName("preClosureAmount") val preClosureAmount: Double?
    )

    override fun describeContents() = 0

    /**
     * Writes that single string and nothing else. flags is ignored.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    /**
     * Because the companion is named CREATOR, the class gets the static CREATOR field that Android
     * looks up to rebuild the model.
     */
    companion object CREATOR : Parcelable.Creator<LoanRepaymentModel> {
        // Reads the one string written by writeToParcel and parses it with the same keys.
        override fun createFromParcel(source: Parcel): LoanRepaymentModel =
            Gson().fromJson(source.readString(), LoanRepaymentModel::class.java)

        override fun newArray(size: Int) = arrayOfNulls<LoanRepaymentModel>(size)
    }
}
