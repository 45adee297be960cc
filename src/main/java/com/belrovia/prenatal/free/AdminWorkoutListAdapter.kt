/*
 * Shows admin workouts in a RecyclerView, one row each, with alternating background colours, the
 * name and sequence number, and a Publish or Draft label chosen from the workout's status. Taps on
 * a row's preview and publish views are passed, with that row's workout, to the listener given to
 * the constructor. addData appends further items to the end of the list.
 */
package com.belrovia.prenatal.free

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R
import com.belrovia.network.response.workout.Workouts
import com.belrovia.utils.AppConstants

class AdminWorkoutListAdapter(
    context: Context,
    var workoutsList: MutableList<Workouts>,
    listener: WorkoutUpdateIListener
) :
    RecyclerView.Adapter<AdminWorkoutListAdapter.AdminWorkoutListViewHolder>() {
    /**
     * Used only to look up row background colours while binding.
     */
    private val mContext: Context = context

    class AdminWorkoutListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvSequence = view.findViewById<TextView>(R.id.tv_sequence)
        val tvPreview = view.findViewById<TextView>(R.id.tv_preview)
        val tvPublish = view.findViewById<TextView>(R.id.tv_publish)
        val llRoot = view.findViewById<LinearLayout>(R.id.ll_root)
        val tvDraft = view.findViewById<TextView>(R.id.tv_draft)
    }

    val listener: WorkoutUpdateIListener

    init {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): AdminWorkoutListViewHolder {
        return AdminWorkoutListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_workout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return workoutsList.size
    }

    /**
     * The click lambdas capture the position at bind time. This stays valid because addData only
     * appends, so existing rows keep their positions.
     */
    override fun onBindViewHolder(viewholder: AdminWorkoutListViewHolder, position: Int) {
        // mClickListener is reassigned from the constructor listener on every bind, so it is set
        // before any row can be tapped.
        mClickListener = listener
        // Even positions (0, 2, 4…) get admin_list_bg1 and odd positions get white, which gives
        // striped rows.
        if (position % 2 == 0) {
            viewholder.llRoot.setBackgroundColor(mContext.resources.getColor(R.color.admin_list_bg1))
        } else {
            viewholder.llRoot.setBackgroundColor(mContext.resources.getColor(R.color.white))
        }
        if (viewholder.tvName != null) {
            viewholder.tvName.text = workoutsList.get(position).name
        }
        if (viewholder.tvSequence != null) {
            viewholder.tvSequence.text = workoutsList[position].sequence_no
        }

        // Only the READY_TO_PUBLISH and DRAFT statuses change the visibility of the two labels.
        // Any other status leaves them as they were.
        if (workoutsList[position].status == AppConstants.READY_TO_PUBLISH) {
            viewholder.tvPublish.visibility = View.VISIBLE
            viewholder.tvDraft.visibility = View.GONE
        } else if (workoutsList[position].status == AppConstants.DRAFT) {
            viewholder.tvPublish.visibility = View.GONE
            viewholder.tvDraft.visibility = View.VISIBLE
        }
        viewholder.tvPreview.setOnClickListener {
            if (mClickListener != null) {
                mClickListener?.onPreviewClick(workoutsList[position])
            }
        }
        // Only the publish label triggers onUpdateClick, and it is visible only for
        // READY_TO_PUBLISH rows.
        viewholder.tvPublish.setOnClickListener {
            if (mClickListener != null) {
                mClickListener?.onUpdateClick(workoutsList[position])
            }
        }
    }

    /**
     * The parameter shadows the field, so this. is needed for the adapter's own list. For example,
     * with 10 rows and 5 new items, the notification is an insert starting at position 10 with a
     * count of 5, so existing rows are not rebound.
     */
    fun addData(workoutsList: List<Workouts>) {
        val prevItemCount = this.workoutsList.size
        this.workoutsList.addAll(workoutsList)
        notifyItemRangeInserted(prevItemCount, workoutsList.size)
    }

    var mClickListener: WorkoutUpdateIListener? = null
}
