/*
 * Walks the driver through choosing a trailer for an inspection and returns the choice to the
 * calling screen. Each step opens another screen with a request code, and onActivityResult sends
 * its answer to the matching postProcess method. A name or plate search runs on
 * RetrieveTrailersWorker, and its result comes back through onFeedback. The steps share the
 * trailer type, the last search method and text, and the selected trailer. The flow ends in close,
 * which sets the activity result and finishes.
 */
package com.BRADALOR.tpMobile.Common.Inspect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.BRADALOR.Common.Http.RetrievedTrailers;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.RetrieveTrailersWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class InspectionTrailerSelectorActivity extends BaseTPMobileActivity implements iFeedbackSink
{
    /**
     * Request codes tell onActivityResult which screen has returned; the wait screen's result is
     * ignored.
     */
    private static final int REQUEST_WAIT_SCREEN = 0;
    private static final int REQUEST_MESSAGE_BOX = 1;

    private static final int REQUEST_TRAILER_TYPE = 2;
    private static final int REQUEST_TRAILER_SELECTION_METHOD = 3;
    private static final int REQUEST_TRAILER_NAME_INPUT = 4;
    private static final int REQUEST_TRAILER_PLATE_INPUT = 5;
    private static final int REQUEST_TRAILER_LISTT = 6;
    private static final int REQUEST_INPUT_TRAILER = 7;

    /**
     * LISTID_TRAILER tags every trailer row, while LISTID_RETRY and LISTID_METHOD are made up in
     * onActivityResult from the list's button results, not from rows.
     */
    private static final int LISTID_TRAILER = 1;
    private static final int LISTID_RETRY = 2;
    private static final int LISTID_METHOD = 3;

    private static final int ID_LABEL = 0;
    /**
     * Item ids of the selection method menu; postProcessSelectionMethodMenu switches on them, not
     * on their position in the list.
     */
    private static final int ID_SELMETHOD_UNLISTED = 1;
    private static final int ID_SELMETHOD_NAME = 2;
    private static final int ID_SELMETHOD_PLATE = 3;

    /**
     * Intent extra key under which close(true) stores the chosen Trailer for the caller.
     */
    public static final String KEY_SELECTED_TRAILER = "com.BRADALOR.tpMobile.Common.Inspect.selectedTrailer";


    /**
     * 0 is general trailer and 1 is chassis, going by the type menu's labels; it stays 0 when the
     * type menu is skipped.
     */
    private int m_trailerType = 0;
    /**
     * The last search method and text are kept so that retry and back can reopen the same input,
     * prefilled.
     */
    private boolean m_lastMethodIsName = true;
    private String m_lastName = "";
    private String m_lastPlate = "";

    /**
     * Must be assigned before close(true), which writes it into the result.
     */
    private Trailer m_selectedTrailer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity has no screen of its own and opens the first step at once.
        startTrailerSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel on the type, method or manual input screen cancels the whole selection. A
        // cancel on name or plate input goes back to the method menu, and a cancel on the trailer
        // list goes back to the last input.
        switch (requestCode)
        {
            case REQUEST_WAIT_SCREEN:
                break;
            case REQUEST_MESSAGE_BOX:
                // Every message box comes from showMessageAndReturnToSelection, so dismissing it
                // returns to the method menu whatever the result code.
                showSelectionMethodMenu();
                break;

            case REQUEST_TRAILER_TYPE:
                if (resultCode == RESULT_OK) {
                    postProcessTrailerTypeSelection(data.getIntExtra("com.BRADALOR.tpMobile.Common.Forms.itemId", 0));
                }
                else {
                    close(false);
                }
                break;

            case REQUEST_TRAILER_SELECTION_METHOD:
                if (resultCode == RESULT_OK) {
                    postProcessSelectionMethodMenu(data.getIntExtra("com.BRADALOR.tpMobile.Common.Forms.itemId", 0));
                }
                else {
                    close(false);
                }
                break;
            case REQUEST_TRAILER_NAME_INPUT:
                if (resultCode == RESULT_OK) {
                    postProcessPartialInput(true, data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"));
                }
                else {
                    showSelectionMethodMenu();
                }
                break;

            case REQUEST_TRAILER_PLATE_INPUT:
                if (resultCode == RESULT_OK) {
                    postProcessPartialInput(false, data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"));
                }
                else {
                    showSelectionMethodMenu();
                }
                break;

            case REQUEST_TRAILER_LISTT:
            {
                if (resultCode == RESULT_OK)
                {
                    // OK without an item id counts as a request to pick another method. A tapped
                    // row returns its id together with the trailer's string form in the data
                    // extra.
                    if (data == null || !data.hasExtra("com.BRADALOR.tpMobile.Common.Forms.itemId"))
                        postProcessTrailerList(LISTID_METHOD, null);
                    else
                        postProcessTrailerList(data.getIntExtra("com.BRADALOR.tpMobile.Common.Forms.itemId", LISTID_TRAILER), data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.data"));
                }
                else if (resultCode == RESULT_FIRST_USER)
                {
                    // The list's extra result code is handled as a retry of the last search.
                    postProcessTrailerList(LISTID_RETRY, null);
                }
                else
                {
                    // Any other result, such as back, reopens the last input with its text kept.
                    inputNameOrPlate(m_lastMethodIsName);
                }
                break;
            }
            case REQUEST_INPUT_TRAILER:
                if (resultCode == RESULT_OK) {
                    postProcessManualInput(data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"),data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInputOptional"));
                }
                else {
                    close(false);
                }
                break;
        }
    }

    @Override
    public int onFeedback(int etype, String context, boolean result, Object info)
    {
        switch (etype)
        {
            // Only event type 6 is handled. Its "req_trailers" context carries the search result,
            // any other context cancels, and other event types are ignored.
            case 6:
                if (context.equals("req_trailers")) {
                    postProcessTrailersRequest(result, info);
                }
                else {
                    close(false);
                }
                break;
        }
        // Return back to worker.
        return 0;
    }

    private void startTrailerSelection()
    {
        askForTrailerType();
    }

    private void askForTrailerType()
    {
        //
        // We only ask for the trailer type if there are more then one.
        //
        if (TrailerTypes.hasExtendedTypes())
        {
            // Item ids 0 and 1 are copied into m_trailerType by postProcessTrailerTypeSelection.
            List<OptionListItem> optList = new ArrayList<OptionListItem>();
            optList.add(new OptionListItem(0, getString(R.string.inspection_hos_trailer_type_general_traile), null));
            optList.add(new OptionListItem(1, getString(R.string.inspection_hos_trailer_chassis), null));
            OptionListConfig config = new OptionListConfig(getString(R.string.inspection_hos_trailer_type_title), optList);
            showListScreen(config, REQUEST_TRAILER_TYPE);
        }
        else
        {
            selectOrEnter();
        }
    }

    private void postProcessTrailerTypeSelection(int typeID)
    {
        // An id other than 0 or 1 leaves the current type unchanged.
        switch (typeID)
        {
            case 0:
                m_trailerType = 0;
                break;

            case 1:
                m_trailerType = 1;
                break;
        }
        selectOrEnter();
    }

    private void postProcessSelectionMethodMenu(int selectedItemId)
    {
        switch (selectedItemId)
        {
            case ID_SELMETHOD_UNLISTED:
                showManualInputScreen();
                break;

            case ID_SELMETHOD_NAME:
                inputNameOrPlate(true);
                break;

            case ID_SELMETHOD_PLATE:
                inputNameOrPlate(false);
                break;
        }
    }

    private void postProcessPartialInput(boolean isName, String enteredText)
    {
        // Clearing the other field makes the worker search on one criterion only. For example,
        // name "AB" gives m_lastName "AB" and m_lastPlate "".
        m_lastMethodIsName = isName;
        if (isName) {
            m_lastName = enteredText;
            m_lastPlate = "";
        }
        else {
            m_lastName = "";
            m_lastPlate = enteredText;
        }

        // At least two characters are needed. "A" reopens the input with "A" prefilled, because it
        // was already stored above.
        if (enteredText.length() >= 2)
        {
            try
            {
                // The wait screen opens before the worker starts and is closed in
                // postProcessTrailersRequest when the feedback arrives.
                showWaitScreen(null, getString(R.string.inspection_hos_trailer_selector_partial_input_wait_title), getString(R.string.waitview_msg_exp), REQUEST_WAIT_SCREEN);
                RetrieveTrailersWorker retrieveTrailers = new RetrieveTrailersWorker(this, TPMGlobals.getDriverID(), m_trailerType, m_lastName, m_lastPlate);
                retrieveTrailers.execute();
            }
            catch (Exception ex)
            {
                // If the search cannot start, it is logged and a message is shown; dismissing the
                // message returns to the method menu.
                SysLog.add(ex, "postProcessPartialInput");
                showMessageAndReturnToSelection(getString(R.string.msg_error_txt), getString(R.string.wait_msg_try));
            }
        }
        else
        {
            // Too few characters for a search; ask again.
            inputNameOrPlate(isName);
        }
    }

    private void postProcessTrailersRequest(boolean requestSucceeded, Object requestResult)
    {
        // The wait screen is closed first, so every branch below starts from this activity.
        closeWaitScreen(REQUEST_WAIT_SCREEN);
        // With no result object there is nothing to inspect, so the selection is cancelled.
        if (requestResult == null)
        {
            close(false);
        }
        else
        {
            RetrievedTrailers trailers = (RetrievedTrailers) requestResult;
            // Exactly one match is taken without asking. Three matches, for example, open the
            // list.
            if (requestSucceeded && trailers.size() > 0)
            {
                // If we have only one result, then select it and do not present a selection.
                if (trailers.size() == 1) {
                    m_selectedTrailer = trailers.elementAt(0);
                    close(true);
                }
                else {
                    showTrailerList(trailers);
                }
            }
            else
            {
                // Status 2 picks the too-many-matches text; any other failure, or an empty result,
                // gets the no-match text.
                if (trailers.getStatus() == 2)
                {
                    showMessageAndReturnToSelection(getString(R.string.shipping_info_option_enter_route_number_too_many_matches_msg),
                                                                getString(R.string.shipping_info_option_refine_input));
                }
                else
                {
                    showMessageAndReturnToSelection(getString(R.string.inspection_hos_retrieve_trailer_no_match_warning_title),
                                                                getString(R.string.shipping_info_option_refine_input));
                }
            }
        }
    }

    private void postProcessTrailerList(int selectedItemId, String payload)
    {
        switch (selectedItemId)
        {
            case LISTID_TRAILER:
            {
                // The row returns the trailer as a string, which is rebuilt here with fromString.
                Trailer trailer = new Trailer();
                trailer.fromString(payload);
                m_selectedTrailer = trailer;
                //
                // Close with the selected entry.
                //
                close(true);
                break;
            }
            case LISTID_RETRY:
                inputNameOrPlate(m_lastMethodIsName);
                break;

            case LISTID_METHOD:
                showSelectionMethodMenu();
                break;

            // An unknown id is treated like a method change.
            default:
                showSelectionMethodMenu();
                break;
        }
    }

    private void postProcessManualInput(String trailerName, String plate) {
        // An empty name cancels instead of asking again; the plate is optional and may be empty.
        if (TextUtils.isEmpty(trailerName)) {
            close(false);
        }
        else {
            // The manually entered trailer takes the type chosen earlier.
            m_selectedTrailer = new Trailer(m_trailerType, trailerName, plate);
            close(true);
        }
    }

    private void selectOrEnter()
    {
        //
        // When permitted we will ask the user if he wants to select or enter the trailer.
        //
        if (Config.getInstance().HOS.isTrailerInventory())
            showSelectionMethodMenu();
        else
            showManualInputScreen();
    }

    private void showSelectionMethodMenu()
    {
        List<OptionListItem> optList = new ArrayList<OptionListItem>();
        String menuTitle = getString(R.string.inspection_hos_trailer_selection_method_title);

        // The menu lists name, plate and unlisted in that order, and each item carries its own id.
        optList.add(new OptionListItem(ID_SELMETHOD_NAME, getString(R.string.inspection_hos_trailer_selection_method_name, getTrailerLabel())));
        optList.add(new OptionListItem(ID_SELMETHOD_PLATE, getString(R.string.inspection_hos_trailer_selection_method_plate)));
        optList.add(new OptionListItem(ID_SELMETHOD_UNLISTED, getString(R.string.inspection_hos_trailer_selection_method_unlisted, getTrailerLabel())));
        OptionListConfig config = new OptionListConfig(menuTitle, optList);
        showListScreen(config, REQUEST_TRAILER_SELECTION_METHOD);
    }

    private void showManualInputScreen(){
        TPMGlobals.pauseBluetooth(TPMGlobals.BT_PAUSE_INPUT, 0);
        TextInputConfig config = new TextInputConfig();

        config.setTitle(getString(R.string.inspection_hos_trailer_manual_input_title, TrailerTypes.getTypeLabel(m_trailerType)));
        config.setPrompt(getString(R.string.inspection_hos_trailer_manual_input_name_prompt, TrailerTypes.getTypeLabel(m_trailerType)));

        TextInputConfig optionalConfig = new TextInputConfig();
        optionalConfig.setPrompt(getString(R.string.inspection_hos_trailer_manual_input_plate_prompt));
        optionalConfig.setHint(getString(R.string.inspection_hos_trailer_manual_input_plate_hint));
        // A two-field input screen; its answers come back as the textInput and textInputOptional
        // extras.
        buildTextInputScreen(config,optionalConfig,REQUEST_INPUT_TRAILER);
    }

    private void showMessageAndReturnToSelection(String title, String message)
    {
        // All errors use REQUEST_MESSAGE_BOX so that they rejoin the flow at the method menu.
        showErrorMessage(title, message, REQUEST_MESSAGE_BOX);
    }

    private void showTrailerList(RetrievedTrailers trailers)
    {
        List<OptionListItem> items = new ArrayList<OptionListItem>();
        Enumeration<Trailer> e = trailers.elements();
        while(e.hasMoreElements())
        {
            Trailer trailer = e.nextElement();
            // Each row carries the Trailer object and its class, so the list can return it as the
            // string payload that postProcessTrailerList parses.
            items.add(new OptionListItem(LISTID_TRAILER, trailer.getFullName(), trailer, Trailer.class));
        }
        // Create list configuration.
        OptionListConfig config = new OptionListConfig(getString(R.string.inspection_hos_retrieve_trailer_trailer_list_title, getTrailerLabel()), items);
        // Button mode 2 shows a main button captioned new method and an extra one captioned retry.
        // onActivityResult reads an OK without an item id as a method change and the extra result
        // code as a retry.
        config.setButtonMode(2);
        config.setAdditionalButtonCaption(getString(R.string.btn_retry));
        config.setButtonCaption(getString(R.string.btn_new_method));
        showListScreen(config, REQUEST_TRAILER_LISTT);
    }

    private String getTrailerLabel() {
        return TrailerTypes.getTypeLabelLowerCase(m_trailerType);
    }

    private void inputNameOrPlate(boolean isName)
    {
        // The previous entry for the same method is prefilled, so a retry or refine starts from
        // the last text.
        String currentText = isName ? m_lastName : m_lastPlate;
        int requestCode = isName ? REQUEST_TRAILER_NAME_INPUT : REQUEST_TRAILER_PLATE_INPUT;
        String prompt = isName ? getString(R.string.inspection_hos_trailer_input_name_prompt, getTrailerLabel()) : getString(R.string.inspection_hos_trailer_input_palte_prompt);

        TextInputConfig config = new TextInputConfig();
        config.setSelectCaption(getString(R.string.btn_ok));
        config.setTitle(getString(R.string.inspection_hos_trailer_input_nameorplate_title));
        config.setPrompt(prompt);
        config.setHint(getString(R.string.inspection_hos_trailer_input_nameorplate_hint));
        config.setAllowCharacters(true);
        config.setDefault(currentText);
        // Input is capped at 50 characters.
        config.setMaxLength(50);
        buildTextInputScreen(config, requestCode);
    }

    private void close(boolean selectionDone)
    {
        Intent data = new Intent();
        // A cancelled result still carries an empty Intent; the trailer extra is added only when a
        // selection was made.
        int resultCode = RESULT_CANCELED;
        if (selectionDone)
        {
            resultCode = RESULT_OK;
            data.putExtra(KEY_SELECTED_TRAILER, m_selectedTrailer);
        }
        setResult(resultCode, data);
        finish();
    }
}
