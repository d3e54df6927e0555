/*
 * Static helpers over app-wide data, holding no state of their own. They find positions in the
 * colour and icon id lists and trim formatted numbers. The shared expression list from getSources
 * is turned into an id string, a display string, a detached copy, or its transmitters.
 */
package com.landezo.app;

import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.service.TransmitterService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TransmitterUtils {

    /**
     * An id not in the list gives 0, the same answer as a match on the first entry.
     */
    static public int indexOfColour(LandezoApp app, int colourResId) {
        List<Integer> colourResIds = app.getColorResIds();
        for (int index = 0; index < colourResIds.size(); index++) {
            if(colourResId == colourResIds.get(index)) {
                return index;
            }
        }
        return 0;
    }

    static public String formatTrimmed(double value, int precision) {
        // Locale.UK fixes '.' as the separator the trimming looks for. 3.14 at precision 4 gives
        // "3.1400", then "3.14"; 2.0 at precision 2 gives "2.00", then "2.", then "2".
        String formatSpecifier = "%." + precision + "f";
        String result = String.format(Locale.UK, formatSpecifier, value);
        // At precision 0 there is no separator, so a whole number such as "100" keeps its zeros.
        if(result.indexOf('.') == -1)
            return result;

        // remove trailing zeros
        for (int i = result.length() - 1; i >= 0; i--) {
            if(result.charAt(i) != '0') {
                result = result.substring(0, i+1);
                break;
            }
        }

        if(result.charAt(result.length() - 1) == '.') {
            return result.substring(0, result.length() - 1);
        } else {
            return result;
        }
    }

    static public String encodeElementIds(LandezoApp app) {
        List<ExpressionElementNode> elements = app.getSources();
        String elementIds = "";
        for (ExpressionElementNode element :
                elements) {
            // Values are joined with no separator, and transmitters are marked with "#":
            // transmitter T1, "+" and "2" give "#T1+2".
            String prefix = element.getType().equals("transmitter") ? "#" : "";
            elementIds = elementIds + prefix + element.getValue();
        }
        return elementIds;
    }

    /**
     * Transmitters are shown by their quoted name looked up in the project. A lookup that finds
     * nothing would throw on getDescription.
     */
    static public String formatElements(List<ExpressionElementNode> elements, LandezoApp app, Project project) {
        String formattedElements = "";
        for (ExpressionElementNode element :
                elements) {
            if(element.getType().equals("transmitter")) {
                // A new TransmitterService is built for each transmitter element; all other values
                // are appended as they are.
                formattedElements = formattedElements
                        + "\"" + (new TransmitterService(app)).findDescriptionForTransmitter(project.getId(), element.getValue()).getDescription() + "\"";
            } else {
                formattedElements = formattedElements + element.getValue();
            }
        }
        return formattedElements;
    }

    /**
     * Same lookup as indexOfColour but over icon ids, and it also returns 0 when there is no
     * match.
     */
    static public int indexOfIcon(LandezoApp app, int iconResId) {
        List<Integer> iconResIds = app.getIconResIds();
        for (int index = 0; index < iconResIds.size(); index++) {
            if(iconResId == iconResIds.get(index)) {
                return index;
            }
        }
        return 0;
    }

    /**
     * A copy of the shared expression, node for node with the parents pointing into the copy, so
     * that later edits of the shared nodes leave it as it was.
     */
    static public List<ExpressionElementNode> copySources(LandezoApp app) {
        List<ExpressionElementNode> elements = app.getSources();
        List<ExpressionElementNode> copies = new ArrayList<>();
        for (ExpressionElementNode element : elements) {
            // Each copy's parent still points at an original node until the pass below.
            copies.add(new ExpressionElementNode(element.getType(), element.getValue(), element.getParent(), element.isSelectable(), element.isSelected(), app.getExpressionElementBox()));
        }
        for (ExpressionElementNode copy : copies) {
            // The original parent's index in the original list selects the matching copy, so a
            // parent at index 0 becomes copies[0]. A parent outside the list stays as it was.
            int parent = elements.indexOf(copy.getParent());
            if (parent > -1) copy.setParent(copies.get(parent));
        }
        return copies;
    }

    static public List<Transmitter> listTransmitters(LandezoApp app) {
        List<ExpressionElementNode> elements = app.getSources();
        List<Transmitter> transmitters = new ArrayList<>();
        TransmitterService transmitterService = new TransmitterService(app);
        for (ExpressionElementNode element :
                elements) {
            if(element.getType().equals("transmitter")) {
                // Found by name, and added as returned, without a check, one entry per transmitter
                // element in expression order.
                Transmitter transmitter = transmitterService.findTransmitterByName(element.getValue());
                transmitters.add(transmitter);
            }
        }
        return transmitters;
    }
}
