/*
 * Collects a new work entry from a form of text fields and two radio buttons, checking each field
 * as the user types and keeping the accepted text in the activity's properties. Each Validation
 * watcher writes its field's text to the matching property, or null when the text fails its length
 * or year rule. The radio handlers switch kind between "Case" and "other" and show or hide the
 * Add_Work_Linerlayout_Kind layout. When the done menu item is chosen while isNetworkConnected is
 * true, the stored values are checked in order, and if every required one is present a Work_Data
 * is built and passed to Works_DB.Add_Work_FB.
 */
package com.evroto.myoffice

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB
import java.util.Calendar

class Add_Works : AppCompatActivity() {

    /**
     * These start null and are set only by Validation. Null means no valid text yet, and the done
     * handler treats that as a missing field.
     */
    var Client: String? = null
    var Place: String? = null
    var X: String? = null
    var Subject: String? = null

    /**
     * Notes is never null, so a saved work always carries notes text. Validation puts back a
     * default (with a trailing space) when the field is cleared.
     */
    var Notes: String = "ﻻ توجد ملاحظات"
    /**
     * kind is passed straight to Work_Data. It starts as "Case" to agree with the Case button
     * checked in onCreate.
     */
    var kind: String = "Case"
    var Case_Number: String? = null
    var Year: String? = null
    /**
     * Number is assigned only in the case branch of the done handler, from Case_Number and Year.
     * It is logged before it is built, so the first save logs null.
     */
    var Number: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_works)

        setSupportActionBar(findViewById(R.id.Add_Works_Toolbar))
        // The navigation icon closes the activity without saving anything.
        findViewById<Toolbar>(R.id.Add_Works_Toolbar).setNavigationOnClickListener { finish() }

        SetUp_Validations()

        val case: RadioButton = findViewById(R.id.Add_Works_RadioButton_Case)
        // Setting isChecked here does not call case_Selected, so kind relies on its own default
        // "Case" to match this selection.
        case.isChecked = true
    }
    //this function to set up validations to editText
    fun SetUp_Validations() {
        // Each field gets its own Validation instance, which picks its rule by the view's id. A
        // new field needs both a listener here and a branch in afterTextChanged.
        val Place: TextInputEditText = findViewById(R.id.Add_Works_TextInputEditText_Place)
        Place.addTextChangedListener(Validation(Place))

        val Client: TextInputEditText = findViewById(R.id.Add_Works_TextInputEditText_Client)
        Client.addTextChangedListener(Validation(Client))

        val X: TextInputEditText = findViewById(R.id.Add_Works_TextInputEditText_X)
        X.addTextChangedListener(Validation(X))

        val Subject: TextInputEditText = findViewById(R.id.Add_Works_TextInputEditText_Subject)
        Subject.addTextChangedListener(Validation(Subject))

        val Notes: TextInputEditText = findViewById(R.id.Add_Works_TextInputEditText_Note)
        Notes.addTextChangedListener(Validation(Notes))

        val year: TextInputEditText = findViewById(R.id.Add_Works_TextInputEditText_Year)
        year.addTextChangedListener(Validation(year))

        val case_number: TextInputEditText = findViewById(R.id.Add_Works_TextInputEditText_CaseNumber)
        case_number.addTextChangedListener(Validation(case_number))
    }

    //this inner class to make validations to attached editText by id
    inner class Validation(val From: EditText) : TextWatcher {
        /**
         * Only afterTextChanged does work. This callback and onTextChanged exist because
         * TextWatcher requires them.
         */
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        /**
         * Runs after every edit. It clears the error first so a corrected field loses its old
         * message, then re-checks the whole text. Because this is an inner class, assignments such
         * as Place = ... write the activity's properties, not the local vals in SetUp_Validations.
         */
        override fun afterTextChanged(p0: Editable?) {
            From.error = null
            // The current year is read on each call and used as the upper bound for the Year
            // field.
            val today = Calendar.getInstance()
            val year = today.get(Calendar.YEAR)
            when (From.id) {
                R.id.Add_Works_TextInputEditText_Place -> {
                    if (p0.isNullOrEmpty()) {
                        From.error = "برجاء ادخال المكان"
                        Place = null
                    } else {
                        // Place needs at least three characters: "ab" sets an error and nulls
                        // Place, while "abc" is stored.
                        if (p0.toString().length < 3) {
                            From.error = "هذا المكان غير صحيح"
                            Place = null
                        } else {
                            Place = p0.toString()
                        }
                    }
                }
                R.id.Add_Works_TextInputEditText_X -> {
                    if (p0.isNullOrEmpty()) {
                        From.error = "برجاء كتابة اسم الخصم"
                        X = null
                    } else {
                        // X needs at least two characters: "a" is rejected and "ab" is stored.
                        if (p0.toString().length < 2) {
                            From.error = "اسم الخصم غير صحيح"
                            X = null
                        } else {
                            X = p0.toString()
                        }
                    }
                }
                R.id.Add_Works_TextInputEditText_Client -> {
                    if (p0.isNullOrEmpty()) {
                        From.error = "برجاء كتابة اسم الموكل"
                        Client = null
                    } else {
                        // Client follows the same two-character minimum as X.
                        if (p0.toString().length < 2) {
                            From.error = "اسم الموكل غير صحيح"
                            Client = null
                        } else {
                            Client = p0.toString()
                        }
                    }
                }
                R.id.Add_Works_TextInputEditText_Subject -> {
                    if (p0.isNullOrEmpty()) {
                        From.error = "برجاء كتابة الموضوع"
                        Subject = null
                    } else {
                        // Subject needs at least three characters, like Place.
                        if (p0.toString().length < 3) {
                            From.error = "الموضوع غير صحيح"
                            Subject = null
                        } else {
                            Subject = p0.toString()
                        }
                    }
                }
                R.id.Add_Works_TextInputEditText_Year -> {
                    if (p0.isNullOrEmpty()) {
                        From.error = "برجاء كتابة التاريخ"
                        Year = null
                    } else {
                        // Year must be at least four characters long and, parsed as an integer,
                        // not above the current year. For example, "999" fails the length check,
                        // and a four-digit value one above the current year fails the second
                        // check.
                        if (p0.toString().length < 4) {
                            From.error = "الرجاء كتابة تاريخ صحيح"
                            Year = null
                        } else {
                            if (p0.toString().toInt() > year) {
                                From.error = "الرجاء كتابة تاريخ صحيح"
                                Year = null
                            } else {
                                Year = p0.toString()
                            }
                        }
                    }
                }
                R.id.Add_Works_TextInputEditText_CaseNumber -> {
                    if (p0.isNullOrEmpty()) {
                        From.error = "برجاء ادخال رقم الدعوي"
                        Case_Number = null
                    } else {
                        if (p0.toString().length < 1) {
                            From.error = "رقم الدعوي غير صحيح"
                            Case_Number = null
                        } else {
                            Case_Number = p0.toString()
                        }
                    }
                }
                R.id.Add_Works_TextInputEditText_Note -> {
                    // Notes is optional: empty text sets no error and restores the default text.
                    if (p0.isNullOrEmpty()) {
                        Notes = "ﻻ توجد ملاحظات "
                    } else {
                        Notes = p0.toString()
                    }
                }
            }
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

    }
    /**
     * Clears the Other button itself so only one of the pair stays checked, sets kind to "Case",
     * and shows the Add_Work_Linerlayout_Kind layout.
     */
    fun case_Selected(view: View) {
        val other: RadioButton = findViewById(R.id.Add_Works_RadioButton_Other)
        other.isChecked = false
        kind = "Case"
        val visible: LinearLayout = findViewById(R.id.Add_Work_Linerlayout_Kind)
        visible.visibility = View.VISIBLE
    }

    /**
     * Mirrors case_Selected. GONE hides the layout and removes its space, and in this mode the
     * done handler no longer requires Case_Number or Year.
     */
    fun other_Selected(view: View) {
        val case: RadioButton = findViewById(R.id.Add_Works_RadioButton_Case)
        case.isChecked = false
        kind = "other"
        val visible: LinearLayout = findViewById(R.id.Add_Work_Linerlayout_Kind)
        visible.visibility = View.GONE
    }

    /**
     * The menu, and with it the done item, is inflated only when Account_Powers(this, "Admin")
     * returns true. The !! throws if that call returns null.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (Account_Powers(this, "Admin")!!) {
            menuInflater.inflate(R.menu.add_works_menu, menu)
        }
        return true
    }

    /**
     * Connectivity is checked before the item id, so while offline any selected item shows MDialog
     * instead of being handled here. The return value always comes from super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val source = "Add_Works => onOptionsItemSelected"
        if (isNetworkConnected(this)) {
            when (item.itemId) {
                R.id.works_menu_done -> {
                    // Values are logged before any check, so missing fields appear as null in the
                    // log.
                    Crashlytics.log(Log.INFO, source, "Place : $Place")
                    Crashlytics.log(Log.INFO, source, "Client : $Client")
                    Crashlytics.log(Log.INFO, source, "X : $X")
                    Crashlytics.log(Log.INFO, source, "Subject : $Subject")
                    Crashlytics.log(Log.INFO, source, "Notes : $Notes")
                    Crashlytics.log(Log.INFO, source, "Case_Number : $Case_Number")
                    Crashlytics.log(Log.INFO, source, "Year : $Year")
                    Crashlytics.log(Log.INFO, source, "Number : $Number")
                    Crashlytics.log(Log.INFO, source, "kind : $kind")

                    // The mode is read from the Case radio button, not from kind.
                    val case: RadioButton = findViewById(R.id.Add_Works_RadioButton_Case)
                    when {
                        case.isChecked -> {
                            // Checks stop at the first missing value and mark only that field. For
                            // example, with Place and Client both null, only the Place field gets
                            // an error. Text that Validation rejected as too short is already null
                            // here, so it is caught as missing.
                            when {
                                Place.isNullOrEmpty() -> {
                                    findViewById<TextInputEditText>(R.id.Add_Works_TextInputEditText_Place)
                                            .error = "برجاء ادخال المكان"
                                }
                                Client.isNullOrEmpty() -> {
                                    findViewById<TextInputEditText>(R.id.Add_Works_TextInputEditText_Client)
                                            .error = "برجاء ادخال اسم الموكل"
                                }
                                X.isNullOrEmpty() -> {
                                    findViewById<TextInputEditText>(R.id.Add_Works_TextInputEditText_X)
                                            .error = "برجاء ادخال اسم الخصم"
                                }
                                Subject.isNullOrEmpty() -> {
                                    findViewById<TextInputEditText>(R.id.Add_Works_TextInputEditText_Subject)
                                               .error = "برجاء ادخال الموضوع"
                                }
                                Case_Number.isNullOrEmpty() -> {
                                    findViewById<TextInputEditText>(R.id.Add_Works_TextInputEditText_CaseNumber)
                                            .error = "برجاء ادخال رقم الدعوي"
                                }
                                Year.isNullOrEmpty() -> {
                                    findViewById<TextInputEditText>(R.id.Add_Works_TextInputEditText_Year)
                                            .error = "برجاء ادخال سنة الدعوى"
                                }
                                else -> {
                                    // For example, Case_Number "15" with a valid Year gives "15",
                                    // then the fixed joining text, then the year.
                                    Number = "$Case_Number لسنة $Year"
                                    // Each !! refers to a value the branches above found
                                    // non-empty. The activity stays open after the call.
                                    Works_DB(this).Add_Work_FB(
                                            Work_Data(Client!!,
                                                    X!!,
                                                    0,
                                                    Place!!,
                                                    Number!!,
                                                    Subject!!,
                                                    kind,
                                                    Notes,
                                                    true))
                                }
                            }
                        }
                        else -> {
                            // Other mode requires only Place, Client, X and Subject, in that
                            // order, again marking only the first missing one.
                            when {
                                Place.isNullOrEmpty() -> {
                                    findViewById<TextInputEditText>(R.id.Add_Works_TextInputEditText_Place)
                                            .error = "برجاء ادخال المكان"
                                }
                                Client.isNullOrEmpty() -> {
                                    findViewById<TextInputEditText>(R.id.Add_Works_TextInputEditText_Client)
                                            .error = "برجاء ادخال اسم الموكل"
                                }
                                X.isNullOrEmpty() -> {
                                    findViewById<TextInputEditText>(R.id.Add_Works_TextInputEditText_X)
                                            .error = "برجاء ادخال اسم الخصم"
                                }
                                Subject.isNullOrEmpty() -> {
                                    findViewById<TextInputEditText>(R.id.Add_Works_TextInputEditText_Subject)
                                            .error = "برجاء ادخال الموضوع"
                                }
                                else -> {
                                    // An empty string takes the position that Number fills in case
                                    // mode. Case_Number and Year are ignored even if they were
                                    // entered earlier.
                                    Works_DB(this).Add_Work_FB(
                                            Work_Data(Client!!,
                                                    X!!,
                                                    0,
                                                    Place!!,
                                                    "",
                                                    Subject!!,
                                                    kind,
                                                    Notes,
                                                    true))
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Offline, MDialog is called with this activity and a fixed message, and nothing is
            // saved.
            MDialog(this, "لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
        }
        return super.onOptionsItemSelected(item)
    }


}
