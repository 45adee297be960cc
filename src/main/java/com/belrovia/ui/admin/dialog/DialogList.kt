/*
 * Presents a dialog with a heading, a vertical list of strings and one positive button, and
 * reports button taps to the hosting context. Callers build it through newInstance, which packs
 * the texts and list into arguments that onCreateView reads back under the same keys. onAttach
 * must cast the context to DialogListener before the view is clicked.
 */
package com.belrovia.ui.admin.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R

class DialogList : DialogFragment() {
    private lateinit var dialogView: View
    private var listener : DialogListener? = null

    interface DialogListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    companion object {
        /**
         * Creates the fragment with its inputs in the arguments Bundle, so they are restored if
         * the fragment is recreated. The list is stored as Serializable, and ArrayList supports
         * that.
         */
        fun newInstance(
            positiveText: String,
            list: ArrayList<String>,
            heading :String
        ): DialogList {
            val fragment = DialogList()
            val args = Bundle().apply {
                putString("DIALOG_POSITIVE_TEXT", positiveText)
                putString("DIALOG_HEADER_TEXT",heading)
                putSerializable("DIALOG_LIST", list)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement DialogListener makes this cast throw ClassCastException
        // when the dialog attaches.
        listener = context as DialogListener
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View{
        dialogView = inflater.inflate(R.layout.dialog_list, container, false)

        // The unchecked cast needs the "DIALOG_LIST" argument set by newInstance; a missing list
        // makes it throw.
        val list = arguments?.getSerializable("DIALOG_LIST") as ArrayList<String>
        val listAdapter = DialogAdapter(list)

        val positiveText = arguments?.getString("DIALOG_POSITIVE_TEXT")
        dialogView.findViewById<TextView>(R.id.postive_btn).text = positiveText
        dialogView.findViewById<RecyclerView>(R.id.dailog_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        dialogView.findViewById<RecyclerView>(R.id.dailog_list).adapter = listAdapter


        // The tap is only forwarded to the listener; any dismissal is up to the host.
        dialogView.findViewById<TextView>(R.id.postive_btn).setOnClickListener{
            listener?.onPositiveClick()
        }

        dialogView.findViewById<TextView>(R.id.heading_dailog).text = arguments?.getString("DIALOG_HEADER_TEXT")

        return dialogView


    }
}
