/*
 * Binds a list of workout stages to RecyclerView rows, one row per stage, each showing the stage
 * name on a background that alternates by position. The adapter keeps the caller's list by
 * reference. When the owner adds items to that list and calls notifyDataSetChanged, the new rows
 * appear. A tap on a row reports only the row's position to the listener, and the listener looks
 * up the stage itself.
 */
package com.belrovia.ui.admin.workoutstage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R
import com.belrovia.network.response.workout.WorkoutStagesResponse

class WorkoutStageAdapter(val context: Context, val workoutStages:List<WorkoutStagesResponse>,val stageListener: WorkoutStageIListener) :  RecyclerView.Adapter<WorkoutStageAdapter.WorkoutListViewHolder>() {

    /**
     * Reassigned from stageListener on each bind and read when a row is clicked.
     */
    var mClickListener:WorkoutStageIListener? = null
    private val mContext:Context = context

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): WorkoutListViewHolder {
        // The row is inflated with attachToRoot false because the RecyclerView attaches the view
        // itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_workout_list, parent, false)
        return WorkoutListViewHolder(view)
    }

    override fun getItemCount(): Int {

       // The size is read from the shared list on each call, so items the owner appends are
       // counted after the next notify.
       return workoutStages.size
    }

    override fun onBindViewHolder(viewholder: WorkoutListViewHolder, position: Int) {
        mClickListener =  stageListener
        // Even positions get admin_list_bg1 and odd positions get white. For example, rows 0 and 2
        // share a colour and row 1 differs.
        if (position%2 == 0)
            viewholder.llRoot.setBackgroundColor(mContext.resources.getColor(R.color.admin_list_bg1))
        else
            viewholder.llRoot.setBackgroundColor(mContext.resources.getColor(R.color.white))

        // tvName is nullable because findViewById returns null when the row has no tv_name view,
        // and in that case no name is set.
        viewholder.tvName?.text =  workoutStages[position].name

        // The click handler is replaced on every bind and reports the position this row had when
        // it was bound.
        viewholder.itemView.setOnClickListener(View.OnClickListener {
            if (mClickListener != null)
                mClickListener!!.onStageClick(position)
        })
    }

    class WorkoutListViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val llRoot: LinearLayout = view.findViewById(R.id.ll_root)
    }
}
