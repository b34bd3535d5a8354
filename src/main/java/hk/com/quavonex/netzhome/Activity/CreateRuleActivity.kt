/*
 * Asks for a rule name, creates the rule on the server, then opens RuleDetailActivity for it. The
 * activity is its own RetrofitAPI callback: pressing next shows a progress dialog and calls
 * RetrofitAPI.createRule, and both onSuccess and onFail dismiss that dialog. The dialog must
 * therefore exist before any callback arrives, which createRule ensures by creating it before the
 * request.
 */
package hk.com.quavonex.netzhome.Activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.akexorcist.localizationactivity.ui.LocalizationActivity

import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.utils.MyProgressDialog

import java.util.Locale

import org.json.JSONObject

class CreateRuleActivity : LocalizationActivity(), RetrofitAPI.RetrofitCallback<JSONObject> {

    lateinit var editText: EditText
    lateinit var nextBtn: ImageView
    lateinit var customProgressBar: MyProgressDialog
    lateinit var backBtn: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_rule)
        editText = findViewById(R.id.activity_create_rule_editText)
        nextBtn = findViewById(R.id.activity_create_rule_nextBtn)
        backBtn = findViewById(R.id.activity_create_rule_backBtn)
        backBtn.setOnClickListener {
            finish()
        }
        nextBtn.setOnClickListener {
            createRule(editText.text.toString())
        }
    }

    /**
     * Applies the language LocalizationActivity reports to both the process default locale and the
     * base context resources on every resume.
     */
    override fun onResume() {
        super.onResume()
        val viewLocale = getCurrentLanguage()
        Locale.setDefault(viewLocale)
        val config = Configuration()
        config.locale = viewLocale
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }


    private fun createRule(name: String) {
        // An empty name is ignored with no feedback, but a name of only spaces is still sent.
        if (name.isEmpty()) return
        createProgressDialog()
        RetrofitAPI.createRule(name, this)
    }

    override fun onSuccess(result: JSONObject?) {
        customProgressBar.dismiss()
        // Reads the response's "id" field, and JSONObject.getString throws if that field is
        // absent. A null result passes a null rule_id on to RuleDetailActivity, which also always
        // gets ruleIsNull set to true.
        val id = result?.getString("id")
        val intent = Intent(this, RuleDetailActivity::class.java)
        intent.putExtra("rule_id", id)
        intent.putExtra("ruleIsNull",true)
        startActivity(intent)
        finish()
    }

    override fun onFail(code: String?) {
        // The code "500" shows the server error text, and any other code, including null, shows
        // the rule creation failure text; both messages have the typed name formatted into them.
        when(code){
            "500" -> {
                customProgressBar.dismiss()
                Toast.makeText(
                    this,
                    String.format(
                        resources.getString(R.string.camera_server_error),
                        editText.text.toString()
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }
            else -> {
                customProgressBar.dismiss()

                Toast.makeText(
                    this,
                    String.format(
                        resources.getString(R.string.rule_create_fail),
                        editText.text.toString()
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun createProgressDialog() {
        // A new dialog is made for each attempt and stored in the lateinit field, which the
        // callbacks later dismiss.
        customProgressBar = MyProgressDialog(this)
        customProgressBar.showDialog()
    }
}
