/*
 * Manages transmitters, identified by a data tag matched without regard to case, their per-project
 * descriptions (a TransmitterDescription links one project to one transmitter under a name), and
 * unit lookups. It works on ObjectBox boxes from the app and on its own ProjectStore, which
 * removeDescription uses to refuse removal while any dashboard item's expression still names the
 * transmitter. Outcomes are reported through numeric codes, ids, booleans or null results rather
 * than exceptions.
 */
package com.landezo.b24.service;

import com.landezo.app.LandezoApp;
import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.data.SearchModel;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.ProjectInfo;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.TransmitterDescription;
import com.landezo.b24.entities.TransmitterDescriptionInfo;
import com.landezo.b24.entities.TransmitterInfo;
import com.landezo.b24.entities.Unit;
import com.landezo.b24.entities.UnitProperties;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransmitterService {
    private Box<Transmitter> transmitters;
    private Box<TransmitterDescription> transmitterDescriptions;
    private Box<Project> projects;
    private Box<Unit> units;
    private ProjectStore projectStore;


    /**
     * Builds a private ProjectStore over the same app boxes, used only by removeDescription.
     */
    public TransmitterService(LandezoApp app) {
        transmitters = app.getTransmitterBox();
        transmitterDescriptions = app.getTransmitterDescriptionBox();
        projects = app.getProjectBox();
        units = app.getUnitBox();
        projectStore = new ProjectStore(app);
    }

    /**
     * return 1: the name is already used by this transmitter
     * return -1: the name is already used by another transmitter in this project
     * return 2: successfully renamed
     */
    public int renameDescription (long projectID, long transmitterID, String description){
        // This description is updated without a null check when the new name is free, so one must
        // already exist for the project and transmitter pair.
        TransmitterDescription td=findDescription(projectID,transmitterID);
        // The name lookup ignores case, so renaming "Pump" to "PUMP" on the same transmitter
        // returns 1 and the stored name stays "Pump".
        if (findDescriptionByName(projectID, description)!=null){
            if (findDescriptionByName(projectID, description).transmitter.getTargetId() ==transmitterID ){return 1;}
            else return -1;
        }
        else {
            td.setDescription(description);
            transmitterDescriptions.put(td);  //save new name
            return 2;
        }
    }


    /**
     * The case-insensitive lookup means an existing tag in another case is reused, and its unit is
     * not updated from searchModel. Either the existing id or the id assigned by put is returned.
     */
    public long getOrCreateTransmitter(SearchModel searchModel) {
        Transmitter tr = findTransmitterByName(searchModel.getDataTag());
        if (tr == null) {
            tr = new Transmitter();
            tr.setDataTag(searchModel.getDataTag());
            tr.setUnit(searchModel.getUnit());
            return transmitters.put(tr);
        }
        return tr.getId();
    }

    /**
     * Returns the id put stores the transmitter under.
     */
    public long saveTransmitter(Transmitter transmitter){
        return transmitters.put(transmitter);
    }

    /**
     * The checks run in this order: -2 when no transmitter has the tag, -1 when the transmitter
     * already has a description in the project, -3 when the name is already taken there
     * (case-insensitive). On success the new description links to tr, not to stored, and the
     * stored transmitter's id is returned.
     */
    public long addDescription(Transmitter tr, String description, Project project) {
        Transmitter stored = findTransmitterByName(tr.getDataTag());
        if (stored == null) return -2; // no transmitter with this data tag

        if (findDescription(project.getId(), tr.getId())!=null)  return -1;
        if (findDescriptionByName(project.getId(), description)!=null)  return -3;

        TransmitterDescription td = new TransmitterDescription();
        td.setDescription(description);
        td.project.setTarget(project);
        td.transmitter.setTarget(tr);
        transmitterDescriptions.put(td);
        // Marks the project as edited now and persists that timestamp.
        project.setLatestEdit(new Date());
        projects.put(project);
        return transmitters.put(stored);
    }

    // matches the data tag written in lower or upper case
    public Transmitter findTransmitterByName(String dataTag) {
        // Both spellings are compared ignoring case, so a tag stored in any mix of cases is found.
        return transmitters.query()
                .equal(TransmitterInfo.dataTagProperty, dataTag.toLowerCase(), QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .equal(TransmitterInfo.dataTagProperty, dataTag.toUpperCase(), QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build().findFirst();
    }

    /**
     * Both conditions must hold; the name comparison ignores case. Returns the first match or
     * null.
     */
    public TransmitterDescription findDescriptionByName(long projectId, String descriptionName) {
        return transmitterDescriptions.query()
                .equal(TransmitterDescriptionInfo.projectIdProperty, projectId)
                .equal(TransmitterDescriptionInfo.descriptionProperty, descriptionName, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build().findFirst();
    }

    /**
     * Returns false when the transmitter or the project is missing, or when the transmitter is
     * still referenced by an item's expression; otherwise it removes the description and returns
     * true.
     */
    public boolean removeDescription(long projectId, long transmitterId) {
        Transmitter tr = transmitters.query().equal(TransmitterInfo.idProperty, transmitterId).build().findFirst();
        if (tr == null) return false;

        Project project = projects.query().equal(ProjectInfo.idProperty, projectId).build().findFirst();
        if (project == null) return false;

        // refuse while any item's expression still uses this transmitter
        List<DashboardItem> items = projectStore.listProjectItems(project);
        // The match is a lowercase substring test: for tag "T1" it searches for "#t1", which an
        // expression containing "#t10" also matches, blocking removal.
        String transmitterExpression = "#" + tr.getDataTag().toLowerCase();
        for (DashboardItem item: items) {
            if (item.getExpression().toLowerCase().contains(transmitterExpression)) return false;
        }

        TransmitterDescription td = findDescription(projectId, transmitterId);
        transmitterDescriptions.remove(td);
        return true;
    }

    public TransmitterDescription findDescription(long projectId, long transmitterId) {
        return transmitterDescriptions.query()
                .equal(TransmitterDescriptionInfo.projectIdProperty, projectId)
                .equal(TransmitterDescriptionInfo.transmitterIdProperty, transmitterId)
                .build().findFirst();
    }

    /**
     * The tag is resolved to an id through the case-insensitive lookup, and getId is called
     * without a null check, so the tag must belong to a stored transmitter.
     */
    public TransmitterDescription findDescriptionForTransmitter(long projectId, String dataTag) {
        return transmitterDescriptions.query()
                .equal(TransmitterDescriptionInfo.projectIdProperty, projectId)
                .equal(TransmitterDescriptionInfo.transmitterIdProperty, findTransmitterByName(dataTag).getId())
                .build().findFirst();
    }

    /**
     * Returns the first unit whose name matches regardless of case, or null.
     */
    public Unit findUnitByName(String name) {
        return units.query().equal(UnitProperties.nameProperty, name, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst();
    }

    /**
     * Returns the group of the first unit matching by name, with the exact-case match first and
     * the rest of the group after it, falling back to the same search by symbol. The group scan
     * compares case-sensitively: "meter" finds "Meter" in the query, but equals fails, leaving
     * result empty, so the symbol search runs.
     */
    public List<Unit> findUnitsByName(String name) {
        List<Unit> result = new ArrayList<>();
        List<Unit> resultByName = units.query().equal(UnitProperties.nameProperty, name, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().find();
        if (!resultByName.isEmpty()) {
            String unitGroup = resultByName.get(0).getGroup();
            List<Unit> all = units.query().equal(UnitProperties.groupProperty, unitGroup, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().find();
            for (Unit u: all) {
                if (u.getName().equals(name)) {
                    // Removing from the list being iterated is safe only because the loop breaks
                    // right after it.
                    all.remove(u);
                    result.add(u);
                    result.addAll(all);
                    break;
                }
            }
        }

        // A name match skips the symbol search entirely.
        if (!result.isEmpty()) return result;

        List<Unit> resultBySymbol = units.query().equal(UnitProperties.symbolProperty, name, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().find();
        if (!resultBySymbol.isEmpty()) {
            String unitGroup = resultBySymbol.get(0).getGroup();
            List<Unit> all = units.query().equal(UnitProperties.groupProperty, unitGroup, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().find();
            for (Unit u: all) {
                if (u.getSymbol().equals(name)) {
                    all.remove(u);
                    result.add(u);
                    result.addAll(all);
                    break;
                }
            }
        }
        // Empty when neither name nor symbol yields an exact-case match within its group.
        return result;
    }
}
