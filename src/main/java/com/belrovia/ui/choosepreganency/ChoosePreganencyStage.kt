/*
 * Lists three stages, with the first preselected, and receives the checked label from the adapter
 * through onTypeClick. onNextClicked then routes on that label. The preparing stage goes straight
 * to ReminderActivity, and any other value goes to CongratulationsActivity. Both screens receive
 * the label as "MESSAGE".
 */
package com.belrovia.ui.choosepreganency

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.reminders.ReminderActivity

class ChoosePreganencyStage : BaseActivity() , PregnancystateListener {

    /**
     * The adapter holds this same list and flips its isChecked flags in place.
     */
    val accountTypes = ArrayList<AccountType>()
    /**
     * Stays empty until the adapter binds the checked row, then holds that row's label.
     */
    var type = ""

    override fun onTypeClick(type: String) {
        this.type  = type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_preganency_stage)
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }

        // The list has to be filled before the adapter is built, because the adapter reads this
        // same list.
        addAccountTypes()
        findViewById<RecyclerView>(R.id.rv_preganency_list).layoutManager =
            LinearLayoutManager(this)
        val adapter =
            AccountTypeAdapter(accountTypes, this , this )
        findViewById<RecyclerView>(R.id.rv_preganency_list).adapter =
            adapter
    }

    fun onNextClicked(view: View) {
       // With the default first row checked, type equals the preparing string and the reminder
       // screen opens with IS_REMINDER_EDIT false. Picking pregnant or birth, or leaving type
       // empty, leads to the congratulations screen instead.
       if(type != "" && type == resources.getString(R.string.iam_preparing)){
           val intent =  Intent(this , ReminderActivity::class.java)
           intent.putExtra(IntentConstants.IS_REMINDER_EDIT,false)
           intent.putExtra("MESSAGE",type)
           launchActivity(intent)

       }else{
           val intent =  Intent(this , CongratulationsActivity::class.java)
           intent.putExtra("MESSAGE",type)
           launchActivity(intent)
       }
    }

    private fun addAccountTypes() {
        val preparing_type = resources.getString(R.string.iam_preparing)
        // Checked from the start, so the first bind reports it and type is set without any tap.
        val type_first = AccountType(preparing_type, true)
        accountTypes.add(type_first)

        val pregnant_type = resources.getString(R.string.iam_pregnant)
        val type_second = AccountType(pregnant_type, false)
        accountTypes.add(type_second)


        val birth = resources.getString(R.string.birth)
        val type_third = AccountType(birth, false)
        accountTypes.add(type_third)

    }

}
