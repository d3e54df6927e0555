/*
 * Holds a text description tied by to-one relations to one Transmitter and one Project.
 * TransmitterDescriptionCursor stores any unsaved target, writes both target ids and sets
 * __boxStore so the relations can load their targets later.
 */
package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

@Entity
public class TransmitterDescription {
    transient BoxStore __boxStore;
    private long id;
    private String description;

    public ToOne<Transmitter> transmitter;
    public ToOne<Project> project;

    /**
     * Both relations are created here, so every instance has them bound to their RelationInfo
     * before any put.
     */
    public TransmitterDescription() {
        transmitter = new ToOne<>(this, TransmitterDescriptionInfo.transmitterRelation);
        project = new ToOne<>(this, TransmitterDescriptionInfo.projectRelation);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the relation's target, or null when no transmitter is set.
     */
    public Transmitter getTransmitter() {
        return transmitter.getTarget();
    }

    @Override
    public String toString() {
        return "TransmitterDescription{" +
                "id=" + id +
                ", description='" + description + '\'' +
                ", projectId=" + project.getTargetId() +
                ", transmitterId=" + transmitter.getTargetId() +
                '}';
    }
}
