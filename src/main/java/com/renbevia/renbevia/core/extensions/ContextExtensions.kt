/*
 * Shows a bottom sheet list of actions, shows a single-field prompt dialog as an Observable, and
 * wraps a context in a theme. showBottomSheet inflates the sheet layout and hands the items to a
 * private adapter that also holds the dialog. Tapping a row dismisses the sheet and then runs that
 * row's action. The prompt builds its dialog inside Observable.create, so nothing appears until
 * something subscribes, and the dialog's buttons and cancel listener drive the subscriber.
 */
package com.renbevia.renbevia.core.extensions

import android.content.Context
import android.graphics.Color
import android.support.annotation.StyleRes
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AlertDialog
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import org.jetbrains.anko.layoutInflater
import rx.Observable

fun Context.showBottomSheet(items: List<BottomSheetItem>) {
    val view = layoutInflater.inflate(R.layout.bottomsheet, null, false)
    val recyclerView = view.findViewById(R.id.bottomsheet_recyclerview) as RecyclerView
    // The list's size does not depend on the items' contents, so RecyclerView can skip
    // re-measuring itself when they change.
    recyclerView.setHasFixedSize(true)
    recyclerView.layoutManager = LinearLayoutManager(this)
    val dialog = BottomSheetDialog(this)
    recyclerView.setAdapter(BottomSheetAdapter(items, dialog))
    dialog.setContentView(view)
    dialog.show()
}

/**
 * Cold: each subscription shows a new dialog. The positive button emits the text and completes;
 * Cancel, Back or a touch outside ends with DialogCanceledException.
 */
fun Context.showDialogWithPrompt(title: String, hint: String, positiveText: String, isPassword: Boolean = false): Observable<String> {
    return Observable.create<String> { observer ->
        observer.onStart()
        val builder = AlertDialog.Builder(this@showDialogWithPrompt)
        builder.setTitle(title)
        val inputView = EditText(this@showDialogWithPrompt)
        inputView.setTextColor(Color.BLACK)
        inputView.setHint(hint)
        if (isPassword) {
            // Combining the text class with the password variation masks the typed characters.
            inputView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        builder.setView(inputView)
        // The field is read only when the button is pressed, so the emitted value is whatever text
        // it holds at that moment, possibly empty.
        builder.setPositiveButton(positiveText) { dialog, which ->
            observer.onNext(inputView.getTextValue())
            observer.onCompleted()
        }
        builder.setNegativeButton("Cancel") { dialog, which ->
            observer.onError(DialogCanceledException())
        }
        // Back or a touch outside the dialog cancels it as Cancel does.
        builder.setOnCancelListener { observer.onError(DialogCanceledException()) }
        builder.show()
    }
}

fun Context.themed(@StyleRes themeRes: Int): ContextThemeWrapper {
    return ContextThemeWrapper(this, themeRes)
}

fun Context.progressDialogTheme(): ContextThemeWrapper {
    // Shortcut for themed with the progress dialog style.
    return themed(R.style.RenbeviaProgressDialog)
}

/**
 * Lists the items as rows and keeps the dialog only to dismiss it when a row is tapped.
 */
private class BottomSheetAdapter(val items: List<BottomSheetItem>,
                                 val dialog: BottomSheetDialog) : RecyclerView.Adapter<BottomSheetViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BottomSheetViewHolder {
        val view = parent?.inflate(R.layout.bottomsheet_listitem) as ViewGroup
        return BottomSheetViewHolder(view)
    }

    override fun onBindViewHolder(holder: BottomSheetViewHolder?, position: Int) {
        holder?.textView?.text = items[position].text
        holder?.imageView?.setImageResource(items[position].icon)
        holder?.itemView?.setOnClickListener {
            // The sheet is dismissed first, so the action runs with it already closed.
            dialog.dismiss()
            items[position].action()
        }
    }

    override fun getItemCount() = items.size

}

/**
 * Holds the text and icon views of one bottomsheet_listitem row.
 */
private class BottomSheetViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(container) {
    val textView: TextView by bindView(R.id.bottomsheet_listitem_textview)
    val imageView: ImageView by bindView(R.id.bottomsheet_listitem_imageview)
}
