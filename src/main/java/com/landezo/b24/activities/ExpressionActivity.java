/*
 * Provides a touch editor for an arithmetic expression held as a flat list of
 * ExpressionElementNode tokens that the application object owns. Exactly one token is tracked as
 * selected through the paired fields selectedNode and selectedIndex. Every key, menu and popup
 * handler edits the list around that token, usually by copying it into a new list, and then calls
 * redraw. redraw rebuilds one TextView per token and writes the current list back through
 * setSources. Nesting is kept two ways: by parent links from members to the opening "(" or
 * function token, and by counting "(" and function tokens against ")" while scanning. The saved
 * flag records whether any edit has happened, and it decides whether leaving asks for confirmation
 * and whether saving must check for empty operands.
 */
package com.landezo.b24.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.TransmitterDescription;
import com.landezo.b24.service.ProjectStore;
import com.landezo.b24.service.TransmitterService;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExpressionActivity extends AppCompatActivity
{
    /**
     * One description per entry of transmitters, in the same order; the transmitter popup uses
     * each list position as the menu item id and the description as its title.
     */
    private List<TransmitterDescription> transmitterDescriptions;
    /**
     * Transmitters of the project whose id arrives in the intent extra "id"; read only to build
     * transmitterDescriptions.
     */
    private List<Transmitter> transmitters;
    /**
     * Translates both ways: a stored data tag to a description for display in redraw, and a chosen
     * description back to a data tag in the transmitter popup.
     */
    private TransmitterService transmitterService;

    /**
     * Holds one TextView per token in list order and also anchors every Snackbar message.
     */
    private FlexboxLayout flexbox;
    private Button deleteButton, plusButton, minusButton, timesButton, divideButton;

    /**
     * Starts as the list object returned by getSources, but insertions replace it with fresh
     * lists, so redraw hands the current object back through setSources after every change.
     */
    private List<ExpressionElementNode> tokens;
    /**
     * Position of selectedNode in tokens; edits must keep tokens.get(selectedIndex) and
     * selectedNode pointing at the same node, because later edits slice the list by this index.
     */
    private int selectedIndex;
    /**
     * Null only before the first redraw, which then picks a node from the stored selected flags or
     * from the first selectable token.
     */
    private ExpressionElementNode selectedNode;

    private Button parenthesesButton;
    private Button functionButton;
    private Button constantButton;
    private Button transmitterButton;

    private List<Button> digitButtons;
    private Button dotButton;
    private Button signButton;

    /**
     * True from the end of onCreate until the first edit; every edit path sets it false and
     * nothing sets it true again, so it means "unchanged since opening".
     */
    private boolean saved;

    // Popup for when the user has indicated they wish to return from the Expression activity
    @Override
    public void onBackPressed()
    {
        // With edits pending, the dialog's discard button cancels and closes, while the stay
        // button has no listener and only dismisses the dialog, leaving the editor open.
        if (!saved)
            new android.support.v7.app.AlertDialog.Builder(ExpressionActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.discard_changes_title))
                    .setMessage(getString(R.string.discard_changes_message)).setPositiveButton(getString(R.string.discard),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            setResult(AppCompatActivity.RESULT_CANCELED);
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.stay), null).show();

        else
        {
            // With no edits, leaving counts as success without the empty-operand check that saving
            // performs.
            setResult(AppCompatActivity.RESULT_OK);
            finish();
        }
    }

    // When the user enters text, if it is a valid character for the current expression element, input
    // text is appended, otherwise an error message appears
    private void insertInput(String input)
    {
        switch (selectedNode.getType())
        {
            case "number":
                // A second point is ignored: "3.5" followed by "." returns at once, with no redraw
                // and no change to saved.
                if (input.equals("."))
                    if(selectedNode.getValue().indexOf('.') == -1) selectedNode.setValue(selectedNode.getValue() + input);
                    else return;
                else if (input.equals("+/-"))
                    if (selectedNode.getValue().charAt(0) == '-') selectedNode.setValue(selectedNode.getValue().substring(1));
                    else selectedNode.setValue("-" + selectedNode.getValue());
                else selectedNode.setValue(selectedNode.getValue() + input);
                // A lone "-" that loses its sign is an empty operand again, as a number is never "".
                if (selectedNode.getValue().equals("")) selectedNode.setType("operand");

                // Marking unsaved and redrawing after each accepted keystroke also pushes the
                // edited list back to the application.
                saved = false;
                redraw();
                break;

            case "operand":
                // An empty operand turns into a number whose first character is the key pressed;
                // "." starts as "0." and the sign key starts as a bare "-", which a second sign
                // press turns back into an empty operand.
                selectedNode.setType("number");

                if (input.equals(".")) input = "0.";
                else if (input.equals("+/-")) input = "-";
                selectedNode.setValue(input);

                saved = false;
                redraw();
                break;

            case "function":
            case "transmitter":
            case "constant":
            case "parenthesis":
                // deleteToken first reduces a function, transmitter, constant or parenthesis token
                // to something replaceable (a function becomes a "(" group, which a second call
                // replaces whole, like a parenthesis), and the selected token is then overwritten
                // as a number.
                deleteToken();
                // After the first deleteToken a function has become a "(" group; this second call
                // replaces that group with a single empty operand, which selectedNode then points
                // at.
                if (selectedNode.getType().equals("parenthesis")) deleteToken();
                selectedNode.setType("number");

                if (input.equals(".")) input = "0.";
                else if (input.equals("+/-")) input = "-";
                selectedNode.setValue(input);

                saved = false;
                redraw();
                break;

            // Digits, the point and the sign cannot go onto an operator, so only a message is
            // shown and nothing changes.
            case "operator":
                Snackbar.make(flexbox, getString(R.string.expression_invalid_insertion), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                break;
        }
    }

    // When the user clicks on an operator, if the sign is applicable then it is appended to the expression
    // either side of the selected expression element, otherwise an error message appears
    private void insertOperator(String input)
    {
        // Differing behaviour depending upon what the current element is
        int end, depth;
        switch (selectedNode.getType())
        {
            case "operator":
                // Pressing another operator while one is selected swaps the symbol in place, for
                // example "+" becomes "*".
                selectedNode.setValue(input);

                saved = false;
                redraw();
                break;

            case "transmitter":
            case "constant":
            case "number":
            case "operand":
                // Expression elements are inserted to the right of the selected expression element, separated by an operator
                List<ExpressionElementNode> inserted = new ArrayList<ExpressionElementNode>();

                for (int j = 0; j < tokens.size(); j++)
                    if (j >= selectedIndex)
                    {
                        if (j == selectedIndex)
                        {
                            tokens.get(j).setSelected(false);
                            inserted.add(tokens.get(j));
                            inserted.add(new ExpressionElementNode("operator", input, selectedNode.getParent(), true, false, ((LandezoApp)getApplication()).getExpressionElementBox()));
                            inserted.add(new ExpressionElementNode("operand", "", selectedNode.getParent(), true, true, ((LandezoApp)getApplication()).getExpressionElementBox()));
                        } else inserted.add(tokens.get(j));
                    } else inserted.add(tokens.get(j));

                tokens = inserted;
                // The old token was already deselected during the copy; selection then moves two
                // places on to the new empty operand, for example [5] with index 0 becomes [5, +,
                // empty] with index 2.
                tokens.get(selectedIndex).setSelected(false);

                selectedIndex = selectedIndex + 2;
                selectedNode = tokens.get(selectedIndex);

                saved = false;
                redraw();
                break;

            case "function":
            case "parenthesis":
                // Find the end of the sub-expression associated with the current element
                end = tokens.size()-1;

                depth = 1;

                tokens.get(selectedIndex).setSelected(false);

                // The scan starts at depth 1 for the opening token; each "(" or function token
                // opens a level and each ")" closes one. The function type is tested because a
                // function's value ends in "(" rather than being "(". For [(, sin(, 2, ), )] with
                // the selection at 0, depth is 2 at index 1, 1 at index 3 and 0 at index 4, so end
                // is 4. With no match, end stays on the last token.
                for (int j = selectedIndex+1; j < tokens.size(); j++)
                {
                    if (tokens.get(j).getValue().equals("(") || tokens.get(j).getType().equals("function")) depth++;
                    if (tokens.get(j).getValue().equals(")")) depth--;

                    if (depth == 0)
                    {
                        end = j;
                        break;
                    }
                }

                // Expression elements are inserted to the right of the sub-expression, separated by an operator
                inserted = new ArrayList<ExpressionElementNode>();

                for (int j = 0; j < tokens.size(); j++)
                    if (j == end)
                    {
                        inserted.add(tokens.get(j));
                        // As in the value case above, the new tokens share the group's parent,
                        // since they sit after the group at its level.
                        inserted.add(new ExpressionElementNode("operator", input, selectedNode.getParent(), true, false, ((LandezoApp) getApplication()).getExpressionElementBox()));
                        inserted.add(new ExpressionElementNode("operand", "", selectedNode.getParent(), true, true, ((LandezoApp) getApplication()).getExpressionElementBox()));
                    } else inserted.add(tokens.get(j));

                tokens = inserted;
                tokens.get(selectedIndex).setSelected(false);

                // The new empty operand sits two places after the group's closing token and
                // becomes the selection.
                selectedIndex = end + 2;
                selectedNode = tokens.get(selectedIndex);

                saved = false;
                redraw();
                break;
        }
    }

    // A unit is deleted, the precise behaviour depending upon the type of unit selected
    private void deleteToken()
    {
        // The expression string is reconstructed. Differing behaviour depending upon what the current element is
        int end, depth;
        switch (selectedNode.getType())
        {
            // If the current element is a number:
            //     - If it contains more than one digit, one is removed, otherwise the number is replaced by a null operand
            case "number":
                // Only the last character is removed: "12.5" becomes "12." and "-5" becomes "-"; a
                // single remaining character turns the token back into an empty operand.
                if (selectedNode.getValue().length() > 1)
                {
                    selectedNode.setValue(selectedNode.getValue().substring(0, selectedNode.getValue().length() - 1));

                    saved = false;
                    redraw();
                    break;
                } else
                {
                    selectedNode.setType("operand");
                    selectedNode.setValue("");

                    saved = false;
                    redraw();
                    break;
                }

            // If the current element is a constant or a transmitter tag:
            //     - It is replaced by a null operand
            case "constant":
            case "transmitter":
                // The whole constant or transmitter goes at once, because its value is one name or
                // tag rather than separate characters.
                selectedNode.setType("operand");
                selectedNode.setValue("");

                saved = false;
                redraw();
                break;

            // If the current element is an operator, it is removed together with the sub-expression to its right.
            // The previous element, or its parent if that is not selectable, becomes selected
            case "operator":
                // Find the end of the sub-expression following the operator
                end = tokens.size() - 1;

                // Depth starts at 0 here because the operator sits inside its group. The scan
                // stops where depth reaches -1, which is the ")" closing the enclosing group, or
                // where another operator is met at the same level, and the token before that point
                // ends the deleted run.
                depth = 0;

                for (int j = selectedIndex + 1; j < tokens.size(); j++)
                {
                    if (tokens.get(j).getValue().equals("(") || tokens.get(j).getType().equals("function")) depth++;
                    if (tokens.get(j).getValue().equals(")")) depth--;

                    // Example: deleting "+" at index 1 of [2, +, 3, *, 4] stops at the "*" at
                    // index 3, so end is 2 and the list becomes [2, *, 4]. In [(, 2, +, (, 3, ),
                    // )] deleting "+" reaches depth -1 at the last ")", so end is 5 and [(, 2, )]
                    // remains.
                    if (depth == -1 || (depth == 0 && tokens.get(j).getType().equalsIgnoreCase("operator")))
                    {
                        end = j - 1;
                        break;
                    }
                }

                // Expression elements are deleted from the sub-expression
                List<ExpressionElementNode> deleted = new ArrayList<ExpressionElementNode>();

                for (int j = 0; j < tokens.size(); j++)
                    if (j < selectedIndex || j > end) deleted.add(tokens.get(j));

                tokens = deleted;
                // The token before the operator is the left operand, which always precedes an
                // operator and now takes the selection; the operator itself has been dropped, so
                // it needs no deselecting.
                selectedIndex = selectedIndex - 1;

                selectedNode = tokens.get(selectedIndex);
                // A token that cannot be selected, such as a group's closing ")", passes the
                // selection to its parent, whose position is found by comparing ids.
                if (!selectedNode.isSelectable())
                {
                    selectedNode = selectedNode.getParent();
                    for (int j = 0; j < tokens.size(); j++)
                        if (tokens.get(j).getId() == selectedNode.getId())
                        {
                            selectedIndex = j;
                            break;
                        }
                }

                selectedNode.setSelected(true);

                saved = false;
                redraw();
                break;

            // An empty operand cannot be deleted
            case "operand":
                Snackbar.make(flexbox, getString(R.string.expression_invalid_deletion), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                break;

            // If the current element is a function, the element itself is replaced by a parenthesis
            case "function":
                // The function token is turned into a plain "(" while keeping its id, so the
                // parent-id test below still recognises its own separators.
                selectedNode.setType("parenthesis");
                selectedNode.setValue("(");

                // Find the end of the sub-expression associated with the current element
                end = tokens.size() - 1;

                depth = 1;

                for (int j = selectedIndex + 1; j < tokens.size(); j++)
                {
                    if (tokens.get(j).getValue().equals("(") || tokens.get(j).getType().equals("function")) depth++;
                    if (tokens.get(j).getValue().equals(")")) depth--;

                    if (depth == 0)
                    {
                        end = j;
                        break;
                    }
                }

                // Everything from the first function argument separator of the sub-expression up to its closing parenthesis is deleted
                deleted = new ArrayList<ExpressionElementNode>();
                boolean foundSeparator = false;

                for (int j = 0; j < tokens.size(); j++)
                    if (j > selectedIndex && j < end)
                    {
                        // Only separators whose parent is this function count, so commas belonging
                        // to a nested function inside the first argument are kept. Example: [max(,
                        // 2, ",", 3, )] becomes [(, 2, )], keeping the first argument and the
                        // closing ")".
                        if (tokens.get(j).getValue().equals(",") && tokens.get(j).getParent().getId() == selectedNode.getId())
                            foundSeparator = true;

                        if (!foundSeparator) deleted.add(tokens.get(j));
                    } else deleted.add(tokens.get(j));

                tokens = deleted;
                // The former function token stays at the same index, so it keeps the selection as
                // a parenthesis.
                selectedNode = tokens.get(selectedIndex);
                selectedNode.setSelected(true);

                saved = false;
                redraw();
                break;

            // If the current element is a parenthesis, it and its sub-expression are replaced by a null operand
            case "parenthesis":
                // Find the end of the sub-expression associated with the current element
                end = tokens.size() - 1;

                depth = 1;

                for (int j = selectedIndex + 1; j < tokens.size(); j++)
                {
                    if (tokens.get(j).getValue().equals("(") || tokens.get(j).getType().equals("function")) depth++;
                    if (tokens.get(j).getValue().equals(")")) depth--;

                    if (depth == 0)
                    {
                        end = j;
                        break;
                    }
                }

                deleted = new ArrayList<ExpressionElementNode>();

                // The whole group from its "(" through its matching ")" collapses into one new
                // empty operand that takes the group's parent; for example [2, +, (, 3, )] with
                // "(" selected becomes [2, +, empty].
                for (int j = 0; j < tokens.size(); j++)
                    if (j < selectedIndex || j > end) deleted.add(tokens.get(j));
                    else if (j == selectedIndex)
                        deleted.add(new ExpressionElementNode("operand", "", selectedNode.getParent(), true, false, ((LandezoApp) getApplication()).getExpressionElementBox()));

                tokens = deleted;
                selectedNode = tokens.get(selectedIndex);
                // The same parent fallback as in the operator case is applied to the new operand
                // before it is selected.
                if (!selectedNode.isSelectable())
                {
                    selectedNode = selectedNode.getParent();
                    for (int j = 0; j < tokens.size(); j++)
                        if (tokens.get(j).getId() == selectedNode.getId())
                        {
                            selectedIndex = j;
                            break;
                        }
                }

                selectedNode.setSelected(true);

                saved = false;
                redraw();
                break;
        }
    }

    // Redraws the new expression
    private void redraw()
    {
        // Views are rebuilt from scratch because each one stores its list position as a tag, and
        // any insertion or deletion shifts those positions.
        flexbox.removeAllViews();
        // Two density-independent pixels converted to pixels, used as the unit for padding and
        // margins; at a display density of 3.0 this gives 6, so horizontal padding is 24 pixels.
        final int scale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        // On the first call from onCreate no node is tracked yet, so the first token whose stored
        // flag says selected is adopted together with its position.
        if (selectedNode == null)
        {
            int index = 0;
            for (ExpressionElementNode expr : tokens)
            {
                if (expr.isSelected())
                {
                    selectedNode = expr;
                    selectedIndex = index;
                    break;
                }
                index++;
            }
        }

        // If no stored flag is set, the first selectable token is marked and chosen; if no token
        // is selectable, selectedNode stays null.
        if (selectedNode == null)
        {
            int index = 0;
            for (ExpressionElementNode expr : tokens)
            {
                if (expr.isSelectable())
                {
                    expr.setSelected(true);
                    selectedNode = expr;
                    selectedIndex = index;
                    break;
                }
                index++;
            }
        }

        // Each expression element is converted to a text view, with background based on the element type
        int index = 0;
        for (ExpressionElementNode expr : tokens)
        {
            TextView tv = new TextView(this);
            // The background depends on the token kind and on whether it is selected; a type not
            // listed keeps the default background.
            switch (expr.getType())
            {
                case "operand":
                    if (expr.isSelected()) tv.setBackground(getResources().getDrawable(R.drawable.bkg_operand_selected));
                    else tv.setBackground(getResources().getDrawable(R.drawable.bkg_operand));
                    break;

                case "operator":
                    if (expr.isSelected()) tv.setBackground(getResources().getDrawable(R.drawable.bkg_operator_selected));
                    else tv.setBackground(getResources().getDrawable(R.drawable.bkg_operator));
                    break;

                case "parenthesis":
                case "function":
                case "function argument separator":
                    if (expr.isSelected()) tv.setBackground(getResources().getDrawable(R.drawable.bkg_function_selected));
                    else tv.setBackground(getResources().getDrawable(R.drawable.bkg_function));
                    break;

                case "number":
                case "constant":
                    if (expr.isSelected()) tv.setBackground(getResources().getDrawable(R.drawable.bkg_number_selected));
                    else tv.setBackground(getResources().getDrawable(R.drawable.bkg_number));
                    break;

                case "transmitter":
                    if (expr.isSelected()) tv.setBackground(getResources().getDrawable(R.drawable.bkg_transmitter_selected));
                    else tv.setBackground(getResources().getDrawable(R.drawable.bkg_transmitter));
                    break;
            }

            // Three spaces give an empty operand a visible box that can still be tapped.
            if (expr.getValue().equals("")) tv.setText("   ");     // Placeholder for null expression element
            else if (expr.getType().equals("transmitter"))        // Display transmitter description
                tv.setText(transmitterService.findDescriptionForTransmitter(getIntent().getLongExtra("id",0), expr.getValue()).getDescription());
            else tv.setText(expr.getValue());

            tv.setPadding(4*scale, 2*scale, 4*scale, 2*scale);
            tv.setTextSize(20f);
            // The list position stored here is what the click listener reads back to find the
            // token.
            tv.setTag(index);
            flexbox.addView(tv);

            FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) tv.getLayoutParams();
            // The flex order equals the list position, so the visual order follows tokens.
            layoutParams.setOrder(index);
            layoutParams.setWidth(FlexboxLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setHeight(FlexboxLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(scale, 2*scale, scale, 2*scale);
            tv.setLayoutParams(layoutParams);

            // When the user clicks on a text view, the associated sub-expression becomes selected
            tv.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Before the selection moves, a number ending in a point is completed with a
                    // zero, so "3." becomes "3.0" and no bare trailing point is left behind.
                    ExpressionElementNode expr = tokens.get((Integer) v.getTag());
                    if (selectedNode.getType().equals("number") && selectedNode.getValue().length() > 0 && selectedNode.getValue().charAt(selectedNode.getValue().length()-1) == '.')
                    {
                        selectedNode.setValue(selectedNode.getValue() + "0");
                        saved = false;
                    }

                    if (!expr.isSelected())
                    {
                        // A selectable token is selected directly, and the previously selected
                        // token is deselected so that only one flag stays set.
                        if (expr.isSelectable())
                        {
                            expr.setSelected(true);
                            selectedNode.setSelected(false);
                            selectedNode = expr;
                            selectedIndex = (Integer) v.getTag();
                        } else
                        {
                            // Tapping a token that cannot be selected, such as a comma or a
                            // closing ")", selects its parent group instead; when that parent is
                            // already selected or cannot be selected, the tap does nothing.
                            if (!expr.getParent().isSelected() && expr.getParent().isSelectable())
                            {
                                expr.getParent().setSelected(true);
                                selectedNode.setSelected(false);
                                selectedNode = expr.getParent();
                                for (int j = 0; j < tokens.size(); j++)
                                    if (tokens.get(j).getId() == selectedNode.getId())
                                    {
                                        selectedIndex = j;
                                        break;
                                    }
                            } else return;
                        }
                        // redraw runs only when the selection changed; tapping the token that is
                        // already selected repaints nothing.
                        redraw();
                    }
                }
            });

            index++;
        }

        ((LandezoApp)getApplication()).setSources(tokens);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression);
        flexbox = findViewById(R.id.expression_flexbox);

        deleteButton = findViewById(R.id.expression_delete);
        plusButton = findViewById(R.id.expression_plus);
        minusButton = findViewById(R.id.expression_minus);
        timesButton = findViewById(R.id.expression_times);
        divideButton = findViewById(R.id.expression_div);

        // The expression elements are held by the application
        tokens = ((LandezoApp) getApplication()).getSources();
        // Resetting here makes the first redraw pick the selection from the flags stored in the
        // tokens.
        selectedNode = null; selectedIndex = -1;
        // Must be created before redraw, because redraw uses it to show any transmitter token.
        transmitterService = new TransmitterService(((LandezoApp) getApplication()));
        redraw(); // Draw the expression

        // Set activity title
        String tileName = getIntent().getStringExtra("tile_name");
        // A missing or empty tile name falls back to "Unknown" for the title.
        if (tileName == null || tileName.equals("")) tileName = "Unknown";
        setTitle(String.format(Locale.UK, getResources().getString(R.string.expression_tile), tileName));

        final ProjectStore ps = new ProjectStore((LandezoApp) getApplication());

        // Get the available transmitter data tags and descriptions
        final long id = getIntent().getLongExtra("id", 0);
        // finish() only schedules the close, so the rest of this method still runs, with an id of
        // 0.
        if (id == 0) finish();
        transmitters = ps.listTransmitters(id);

        transmitterDescriptions = new ArrayList<>();
        // Descriptions are collected in the order of the transmitter list, which fixes the order
        // of the transmitter popup.
        for(Transmitter transmitter : transmitters)
            transmitterDescriptions.add(transmitterService.findDescription(id, transmitter.getId()));

        // The saved flag indicates whether any changes have been made to the expression
        saved = true;

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53,53,53)));
        }

        // Transmitters
        transmitterButton = findViewById(R.id.expression_transmitter);
        transmitterButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A transmitter can replace any value-like token or group; an operator selection
                // gets a message instead.
                switch(selectedNode.getType())
                {
                    case "operand":
                    case "number":
                    case "constant":
                    case "parenthesis":
                    case "function":
                    case "transmitter":
                        PopupMenu popup = new PopupMenu(ExpressionActivity.this, transmitterButton);
                        // The menu item id and order are both the position j, and the title is the
                        // description text.
                        for (int j = 0; j < transmitterDescriptions.size(); j++)
                            popup.getMenu().add(0, j, j, transmitterDescriptions.get(j).getDescription());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem)
                            {
                                // Anything other than an empty operand is first reduced to one.
                                // For a number, deleteToken only drops one character, but type and
                                // value are overwritten straight after. A function needs a second
                                // call, because its first deletion leaves a "(" group.
                                if (!selectedNode.getType().equals("operand")) deleteToken();
                                if (selectedNode.getType().equals("parenthesis")) deleteToken();
                                selectedNode.setType("transmitter");
                                // The chosen title is mapped back to the transmitter's data tag,
                                // which is what the token stores.
                                selectedNode.setValue(transmitterService.findDescriptionByName(id, menuItem.getTitle().toString()).getTransmitter().getDataTag());

                                saved = false;
                                redraw();
                                // Returning false means the click is not reported as consumed; the
                                // token has already been updated and redrawn.
                                return false;
                            }
                        });
                        popup.show();
                        break;

                    case "operator":
                        Snackbar.make(flexbox, getString(R.string.expression_invalid_insertion), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        break;
                }
            }
        });

        // Constants
        constantButton = findViewById(R.id.expression_constant);
        constantButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Constants follow the same rules as transmitters: any value-like token or group
                // can be replaced, and an operator selection gets a message.
                switch(selectedNode.getType())
                {
                    case "operand":
                    case "number":
                    case "constant":
                    case "parenthesis":
                    case "function":
                    case "transmitter":
                        final PopupMenu popup = new PopupMenu(ExpressionActivity.this, constantButton);
                        // The constant names come from a menu resource rather than from project
                        // data.
                        popup.getMenuInflater().inflate(R.menu.constants_popup_menu, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem)
                            {
                                // The same two-step reduction as for transmitters turns the
                                // selection into an empty operand before it is overwritten.
                                if (!selectedNode.getType().equals("operand")) deleteToken();
                                if (selectedNode.getType().equals("parenthesis")) deleteToken();
                                selectedNode.setType("constant");
                                // The constant is stored as the menu title text exactly as
                                // displayed.
                                selectedNode.setValue(menuItem.getTitle().toString());

                                saved = false;
                                redraw();
                                return false;
                            }
                        });

                        popup.show();
                        break;

                    case "operator":
                        Snackbar.make(flexbox, getString(R.string.expression_invalid_insertion), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        break;
                }
            }
        });

        // Functions
        functionButton = findViewById(R.id.expression_function);
        functionButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Choosing a function wraps the selected token or group as the function's first
                // argument, so operators cannot be wrapped and get a message.
                switch(selectedNode.getType())
                {
                    case "operand":
                    case "number":
                    case "constant":
                    case "parenthesis":
                    case "function":
                    case "transmitter":
                        final PopupMenu popup = new PopupMenu(ExpressionActivity.this, functionButton);
                        popup.getMenuInflater().inflate(R.menu.functions_popup_menu, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem)
                            {
                                int end; long parentID;
                                List<ExpressionElementNode> tokensEdited = new ArrayList<ExpressionElementNode>();

                                // Copy the expression prior to the selected expression element
                                for (int j = 0; j < selectedIndex; j++) tokensEdited.add(tokens.get(j));

                                // Find the end of the sub-expression associated with the current element
                                parentID = selectedNode.getId();
                                end = tokens.size()-1;
                                while (end > selectedIndex && (tokens.get(end).getParent() == null || tokens.get(end).getParent().getId() != parentID)) end--;

                                // Function parameters are inserted to the right of the selected expression element, separated by a comma
                                String functionTitle = menuItem.getTitle().toString();
                                // The number of parameters is the count of commas in the menu
                                // title plus one, so a title such as "f(x,y)" gives 2.
                                int numberParams = functionTitle.replaceAll("[^,]","").length()+1;
                                // Only the text up to and including the first "(" is kept as the
                                // token value, so "f(x,y)" is stored as "f(".
                                functionTitle = functionTitle.substring(0, functionTitle.indexOf('(')+1);

                                tokensEdited.add(new ExpressionElementNode("function", functionTitle, selectedNode.getParent(), true, false, ((LandezoApp)getApplication()).getExpressionElementBox()));
                                // Re-parenting the selected token to the new function makes it the
                                // first argument; a selected group keeps its own members under its
                                // head.
                                tokens.get(selectedIndex).setParent(tokensEdited.get(selectedIndex));
                                tokensEdited.add(tokens.get(selectedIndex));

                                for (int j = selectedIndex+1; j <= end; j++) tokensEdited.add(tokens.get(j));
                                // Each parameter after the first adds a comma and an empty
                                // operand, both parented to the function, so the function-delete
                                // case can find them by parent id.
                                for (int j = 1; j < numberParams; j++)
                                {
                                    tokensEdited.add(new ExpressionElementNode("function argument separator", ",", tokensEdited.get(selectedIndex), false, false, ((LandezoApp)getApplication()).getExpressionElementBox()));

                                    ExpressionElementNode element = new ExpressionElementNode("operand", "", tokensEdited.get(selectedIndex), true, false, ((LandezoApp)getApplication()).getExpressionElementBox());
                                    element.setParent(tokensEdited.get(selectedIndex));
                                    element.setSelected(false);

                                    tokensEdited.add(element);
                                }
                                // The closing ")" belongs to the function, which lets a tap on it
                                // select the whole function.
                                tokensEdited.add(new ExpressionElementNode("parenthesis",")",tokensEdited.get(selectedIndex), false, false, ((LandezoApp)getApplication()).getExpressionElementBox()));

                                for (int j = end+1; j < tokens.size(); j++) tokensEdited.add(tokens.get(j));

                                // The index moves past the inserted function token, so the
                                // selection stays on the original token. For example, a lone empty
                                // operand at index 0 with "f(x,y)" chosen gives [f(, empty, ",",
                                // empty, )] with index 1.
                                selectedIndex++;
                                tokens = tokensEdited;

                                saved = false;
                                redraw();
                                return false;
                            }
                        });

                        popup.show();
                        break;

                    case "operator":
                        Snackbar.make(flexbox, getString(R.string.expression_invalid_insertion), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        break;
                }
            }
        });

        // Parentheses
        parenthesesButton = findViewById(R.id.expression_parentheses);
        parenthesesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Parentheses can go around any value-like token or group; an operator selection
                // gets a message.
                switch(selectedNode.getType())
                {
                    case "operand":
                    case "number":
                    case "constant":
                    case "parenthesis":
                    case "function":
                    case "transmitter":
                        int end; long parentID;
                        List<ExpressionElementNode> tokensEdited = new ArrayList<ExpressionElementNode>();

                        for (int j = 0; j < selectedIndex; j++) tokensEdited.add(tokens.get(j));

                        // Find the end of the sub-expression associated with the current element
                        parentID = selectedNode.getId();
                        end = tokens.size()-1;
                        while (end > selectedIndex && (tokens.get(end).getParent() == null || tokens.get(end).getParent().getId() != parentID)) end--;

                        // Round brackets are inserted either side of the selected expression element
                        tokensEdited.add(new ExpressionElementNode("parenthesis","(", selectedNode.getParent(), true, false, ((LandezoApp)getApplication()).getExpressionElementBox()));
                        // The wrapped token becomes a child of the new "(", so the new group
                        // becomes its parent when the selection falls back to a group.
                        tokens.get(selectedIndex).setParent(tokensEdited.get(selectedIndex));
                        tokensEdited.add(tokens.get(selectedIndex));
                        for (int j = selectedIndex+1; j <= end; j++) tokensEdited.add(tokens.get(j));
                        tokensEdited.add(new ExpressionElementNode("parenthesis",")",tokensEdited.get(selectedIndex), false, false, ((LandezoApp)getApplication()).getExpressionElementBox()));
                        for (int j = end+1; j < tokens.size(); j++) tokensEdited.add(tokens.get(j));

                        // The selection stays on the wrapped token; for example, [2, +, 3] with
                        // index 2 becomes [2, +, (, 3, )] with index 3.
                        selectedIndex++;
                        tokens = tokensEdited;

                        saved = false;
                        redraw();
                        break;

                    case "operator":
                        Snackbar.make(flexbox, getString(R.string.expression_invalid_insertion), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        break;
                }
            }
        });

        // Digit keys
        digitButtons = new ArrayList<Button>();
        digitButtons.add((Button) findViewById(R.id.expression_0));
        digitButtons.add((Button) findViewById(R.id.expression_1));
        digitButtons.add((Button) findViewById(R.id.expression_2));
        digitButtons.add((Button) findViewById(R.id.expression_3));
        digitButtons.add((Button) findViewById(R.id.expression_4));
        digitButtons.add((Button) findViewById(R.id.expression_5));
        digitButtons.add((Button) findViewById(R.id.expression_6));
        digitButtons.add((Button) findViewById(R.id.expression_7));
        digitButtons.add((Button) findViewById(R.id.expression_8));
        digitButtons.add((Button) findViewById(R.id.expression_9));
        // The ten buttons were added in digit order, so position j in the list is the digit j.
        for (int j = 0; j < 10; j++)
        {
            // A final copy of the loop variable lets each listener keep its own digit.
            final int digit = j;
            digitButtons.get(j).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    insertInput(Integer.toString(digit));
                }
            });
        }

        // Dot and negation keys
        dotButton = findViewById(R.id.expression_dot);
        dotButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                insertInput(".");
            }
        });

        signButton = findViewById(R.id.expression_sign);
        signButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                insertInput("+/-");
            }
        });

        // Addition, subtraction, multiplication and division keys
        plusButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // All four arithmetic keys go through insertOperator, which either replaces a
                // selected operator or appends a new operator and an empty operand.
                insertOperator("+");
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                insertOperator("-");
            }
        });

        timesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                insertOperator("*");
            }
        });

        divideButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                insertOperator("/");
            }
        });

        // Delete key
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The delete key behaves differently for each token type, as handled in
                // deleteToken.
                deleteToken();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_expression, menu);
        // Returning true shows the save, clear and other items from the menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_save:
                // If the user saves the expression, the expression is checked to make sure it contains no empty operands. If it is ok the activity finishes with a positive result
                if (!saved)
                    for (int j = 0; j < tokens.size(); j++)
                        if (tokens.get(j).getType().equals("operand"))
                        {
                            // The first empty operand is selected and shown, and the method
                            // returns without finishing, so the user can fill it in.
                            selectedNode.setSelected(false);
                            selectedNode = tokens.get(j);
                            selectedNode.setSelected(true);
                            selectedIndex = j;

                            redraw();
                            Snackbar.make(flexbox, getString(R.string.expression_empty_operand), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            return true;
                        }

                // The expression itself has already been written back to the application by
                // redraw, so only the result code is reported here.
                setResult(AppCompatActivity.RESULT_OK);
                finish();
                return true;

            // The toolbar's up arrow behaves like the back key: it asks before discarding edits
            // and otherwise finishes with a success result.
            case android.R.id.home:
                // If the user abandons the expression while in progress, a warning message is displayed
                if (!saved)
                    new android.support.v7.app.AlertDialog.Builder(ExpressionActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.discard_changes_title))
                            .setMessage(getString(R.string.discard_changes_message)).setPositiveButton(R.string.discard,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }).setNegativeButton(R.string.stay, null).show();
                else
                {
                    setResult(AppCompatActivity.RESULT_OK);
                    finish();
                }
                return true;

            case R.id.action_clear:
                // Clearing empties the list object in place, which is the same object the
                // application last received, and leaves a single default node.
                tokens.clear();
                tokens.add(new ExpressionElementNode(((LandezoApp)getApplication()).getExpressionElementBox()));
                // The new node becomes the tracked selection directly, so the automatic selection
                // search in redraw does not run.
                selectedNode = tokens.get(0);
                selectedIndex = 0;

                saved = false;
                redraw();
                return true;
        }

        // Items not handled above go to the default handling of the framework.
        return super.onOptionsItemSelected(item);
    }
}
