package android.gpswox.com.gpswoxclientv3.mainScreen.alerts

import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.os.Bundle

import com.smartgpsclient.rastrear.R

// Hosts AddAlertFragment and the geofence screen in the nav_alerts graph.
class AlertsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)
    }
}
