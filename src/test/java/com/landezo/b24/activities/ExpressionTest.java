/*
 * Robolectric tests that drive the expression editor through its keypad keys, popup lists and taps
 * on tokens, then check the encoded expression, the snackbar messages and the result handed back
 * to the calling tile form. The helpers here pick a popup entry by its title, run a whole
 * transmitter-expression edit from a form placeholder, read the snackbar text and tap a token by
 * its child index in the flexbox. The setup helpers project, link, form, start, next, text, idle
 * and app come from TilesTest through the static import. The last test checks the ids given to new
 * element nodes after an element is put with a higher id.
 */
package com.landezo.b24.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landezo.app.R;
import com.landezo.app.TransmitterUtils;
import com.google.gson.Gson;
import com.landezo.b24.data.ExpressionElementExport;
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.entities.ExpressionElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.objectbox.Box;

import static com.landezo.b24.activities.TilesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpressionTest {
    /** Presses a popup key and picks the entry with the given title from the popup it shows. */
    static void pick(Activity editor, int key, String title) {
        // The list is read from the shadow application's latest popup window, so the key must be
        // clicked and the looper idled before that popup exists.
        editor.findViewById(key).performClick();
        idle();
        ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        // Every entry whose toString equals the title is clicked; a title that is not in the list
        // clicks nothing, and the helper returns without failing.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(title)) list.performItemClick(null, i, i);
        idle();
    }

    /**
     * Opens the editor from the form's placeholder, makes the named transmitter the only token,
     * saves, and passes the editor's result code back to the form with no data intent. Callers
     * check the form afterwards.
     */
    static void transmitterExpression(Activity form, int placeholder, String name) {
        form.findViewById(placeholder).performClick();
        Intent request = next(form);
        ExpressionActivity editor = start(ExpressionActivity.class, request);
        pick(editor, R.id.expression_transmitter, name);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // The same request intent is passed back so the form can match this result to the start it
        // made.
        shadowOf(form).receiveResult(request, shadowOf(editor).getResultCode(), null);
    }

    /**
     * Idles first so that a snackbar posted by the previous action is shown, then reads it through
     * the design library's snackbar text id inside this activity's views.
     */
    static String snackbar(Activity activity) {
        idle();
        TextView view = activity.findViewById(android.support.design.R.id.snackbar_text);
        return view.getText().toString();
    }

    /**
     * The index is a child position in the flexbox, so it points at a different token after tokens
     * are inserted or removed.
     */
    static void tap(ExpressionActivity editor, int token) {
        ((ViewGroup) editor.findViewById(R.id.expression_flexbox)).getChildAt(token).performClick();
    }

    @Test
    public void keysBuildFunctionOfTimeWithTransmitterAndTheFormShowsIt() {
        long id = project();
        link(id, "1A2B", "meters", "Level");
        AddChartTileActivity form = form(AddChartTileActivity.class, id, 4);
        form.findViewById(R.id.add_chart_expression_placeholder).performClick();
        Intent request = next(form);
        // The tile_name extra is added to the request before the start, and the title check shows
        // that the editor builds its title from it.
        ExpressionActivity editor = start(ExpressionActivity.class, request.putExtra("tile_name", "Wave"));
        assertEquals("Expression: Wave", editor.getTitle().toString());
        pick(editor, R.id.expression_function, "sin(x)");
        pick(editor, R.id.expression_constant, "time");
        editor.findViewById(R.id.expression_div).performClick();
        editor.findViewById(R.id.expression_3).performClick();
        tap(editor, 4);                                     // ")" selects the whole sin( ... )
        editor.findViewById(R.id.expression_times).performClick();
        editor.findViewById(R.id.expression_2).performClick();
        editor.findViewById(R.id.expression_plus).performClick();
        pick(editor, R.id.expression_transmitter, "Level");
        tap(editor, 7);                                     // the "+" operator
        editor.findViewById(R.id.expression_5).performClick();
        // Pressing 5 while the operator is selected is refused, and the encoding below shows that
        // no 5 was inserted.
        assertEquals("This element cannot be inserted here", snackbar(editor));
        // The transmitter token is encoded as # plus its data tag, while the form below shows it
        // as the quoted description.
        assertEquals("sin(time/3)*2+#1A2B", TransmitterUtils.encodeElementIds(app()));
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("sin(time/3)*2+\"Level\"", text(form, R.id.add_chart_expression_placeholder).getText().toString());
    }

    @Test
    public void deleteClearAndEmptyOperandRules() {
        long id = project();
        ExpressionActivity editor = start(ExpressionActivity.class, new Intent().putExtra("id", id));
        // On a new, empty expression the delete key is refused with a snackbar.
        editor.findViewById(R.id.expression_delete).performClick();
        assertEquals("This element cannot be deleted", snackbar(editor));
        editor.findViewById(R.id.expression_1).performClick();
        editor.findViewById(R.id.expression_dot).performClick();
        editor.findViewById(R.id.expression_5).performClick();
        // The sign key turns 1.5 into -1.5, as the encoding below shows. The minus then leaves an
        // empty right operand, so save is refused and the activity keeps running.
        editor.findViewById(R.id.expression_sign).performClick();
        editor.findViewById(R.id.expression_minus).performClick();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals("The expression has an empty operand", snackbar(editor));
        assertFalse(editor.isFinishing());
        // Token 1 is the trailing minus. Deleting it also drops its empty operand, which leaves
        // -1.5.
        tap(editor, 1);
        editor.findViewById(R.id.expression_delete).performClick();
        assertEquals("-1.5", TransmitterUtils.encodeElementIds(app()));
        // Brackets wrap -1.5, and pow then takes -1.5 as its first argument and leaves the second
        // one empty: "(pow(-1.5,))".
        editor.findViewById(R.id.expression_parentheses).performClick();
        pick(editor, R.id.expression_function, "pow(x,y)");
        assertEquals("(pow(-1.5,))", TransmitterUtils.encodeElementIds(app()));
        tap(editor, 1);
        // Deleting the selected pow( keeps its first argument inside a group, so the brackets stay
        // and the result is "((-1.5))".
        editor.findViewById(R.id.expression_delete).performClick();
        assertEquals("((-1.5))", TransmitterUtils.encodeElementIds(app()));
        // Clear leaves exactly one child in the flexbox, and the encoding is empty.
        shadowOf(editor).clickMenuItem(R.id.action_clear);
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.expression_flexbox)).getChildCount());
        assertEquals("", TransmitterUtils.encodeElementIds(app()));
        // Going back asks for confirmation. The positive button leaves the editor with
        // RESULT_CANCELED.
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void signKeyValueOnAFunctionAndBracketsAroundAGroupKeepTheStructure() {
        ExpressionActivity editor = start(ExpressionActivity.class, new Intent().putExtra("id", project()));
        // Three presses of the sign key on an empty expression leave a lone "-", so each press
        // toggles the sign.
        for (int press = 0; press < 3; press++) editor.findViewById(R.id.expression_sign).performClick();
        assertEquals("-", TransmitterUtils.encodeElementIds(app()));
        editor.findViewById(R.id.expression_delete).performClick();
        pick(editor, R.id.expression_function, "sin(x)");
        pick(editor, R.id.expression_constant, "time");
        tap(editor, 2);                                     // ")" selects the whole sin( ... )
        editor.findViewById(R.id.expression_plus).performClick();
        editor.findViewById(R.id.expression_1).performClick();
        // Token 0 is sin(. The brackets key wraps the whole function call and leaves the outer sum
        // as it is.
        tap(editor, 0);
        editor.findViewById(R.id.expression_parentheses).performClick();
        assertEquals("(sin(time))+1", TransmitterUtils.encodeElementIds(app()));
        editor.findViewById(R.id.expression_5).performClick(); // sin( is still selected
        // Typing 5 replaces the whole selected function call, while both the outer brackets and
        // the "+1" stay.
        assertEquals("(5)+1", TransmitterUtils.encodeElementIds(app()));
    }

    @Test
    public void tokensMadeAfterAnImportGetIdsAboveItsElements() {
        Box<ExpressionElement> box = app().getExpressionElementBox();
        // Making a node reads the next id. The put below stores an element with elementId seeded +
        // 1, so the next node must get seeded + 2 and not collide with it.
        long seeded = new ExpressionElementNode(box).getId();
        // Gson builds the export from JSON that sets only elementId.
        ExpressionElementExport imported = new Gson().fromJson("{\"elementId\":" + (seeded + 1) + "}", ExpressionElementExport.class);
        box.put(new ExpressionElement(imported));
        assertEquals(seeded + 2, new ExpressionElementNode(box).getId());
    }
}
