/*
 * Device picker. It fetches the device list once in onCreate and shows one line per device name.
 * The click listener is attached only after a successful load, so taps always index the list the
 * adapter was built from. A failed load leaves the list empty and shows a toast. The caller
 * decodes the chosen device from the Gson JSON in the result.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.objctlist

import android.content.Context
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.base.Result
import android.gpswox.com.gpswoxclientv3.network.Api
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.smartgpsclient.rastrear.R
import kotlinx.coroutines.launch

/**
 * Lists the server's devices by name; a tap returns RESULT_OK with the device as JSON in "objectData".
 */
class ObjectListActivity : BaseActivity() {

    companion object {
        /**
         * An intent for startActivityForResult; the picker needs no extras.
         */
        fun getInstanceForResult(context: Context) = Intent(context, ObjectListActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_object_list)

        lifecycleScope.launch {
            // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed
            // first.
            val result = Api.call(this@ObjectListActivity) { getDevices(it) }
            if (result is Result.Success) {
                val listView = findViewById<ListView>(R.id.lvObjects)
                listView.adapter = ArrayAdapter(
                    this@ObjectListActivity,
                    android.R.layout.simple_list_item_1,
                    result.data.map { it.name }
                )
                // position indexes result.data directly, because the adapter lists the names in
                // the same order.
                listView.setOnItemClickListener { _, _, position, _ ->
                    setResult(RESULT_OK, Intent().putExtra("objectData", Gson().toJson(result.data[position])))
                    finish()
                }
            } else if (result is Result.Failure) {
                Toast.makeText(this@ObjectListActivity, result.message.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
