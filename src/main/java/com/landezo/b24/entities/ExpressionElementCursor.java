package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Class to hold entity cursor
 */
public final class ExpressionElementCursor extends Cursor {
    /**
     * Shared id accessor used by idOf.
     */
    private static final ExpressionElementInfo.IdGetter idGetter = ExpressionElementInfo.idGetter;
    
    static final class Factory implements CursorFactory<ExpressionElement> {
        @Override
        public Cursor<ExpressionElement> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ExpressionElementCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
    private static final int elementIdProperty = ExpressionElementInfo.elementIdProperty.c;
    private static final int orderProperty = ExpressionElementInfo.orderProperty.c;
    private static final int typeProperty = ExpressionElementInfo.typeProperty.c;
    private static final int valueProperty = ExpressionElementInfo.valueProperty.c;
    private static final int selectableProperty = ExpressionElementInfo.selectableProperty.c;
    private static final int selectedProperty = ExpressionElementInfo.selectedProperty.c;
    private static final int tileTypeProperty = ExpressionElementInfo.tileTypeProperty.c;

    private static final int parentIdProperty = ExpressionElementInfo.parentIdProperty.c;
    private static final int chartIdProperty = ExpressionElementInfo.chartIdProperty.c;
    private static final int gaugeIdProperty = ExpressionElementInfo.gaugeIdProperty.c;
    private static final int indicatorIdProperty = ExpressionElementInfo.indicatorIdProperty.c;
    private static final int metricIdProperty = ExpressionElementInfo.metricIdProperty.c;
    private static final int tankIdProperty = ExpressionElementInfo.tankIdProperty.c;
    
    public ExpressionElementCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ExpressionElementInfo.INSTANCE, boxStore);
    }
    
    private void attachBoxStore(ExpressionElement expressionElement) {
        expressionElement.__boxStore = f;
    }
    
    /**
     * The parent and every tile target that is not yet stored are put first, so their ids exist
     * before this row is written.
     */
    public final long putExpressionElement(ExpressionElement expressionElement) {
        ToOne<ExpressionElement> parent = expressionElement.getParent();
        if (parent != null && parent.c()) {
            Cursor<ExpressionElement> target = a(ExpressionElement.class);
            try  {
                parent.a(target);
            } finally {
                // Each helper cursor is closed in finally so it is released even when the put
                // fails.
                target.close();
            }
        }
        ToOne<Chart> chart = expressionElement.getChart();
        if (chart != null && chart.c()) {
            Cursor<Chart> target = a(Chart.class);
            try  {
                chart.a(target);
            } finally {
                target.close();
            }
        }
        ToOne<Gauge> gauge = expressionElement.getGauge();
        if (gauge != null && gauge.c()) {
            Cursor<Gauge> target = a(Gauge.class);
            try  {
                gauge.a(target);
            } finally {
                target.close();
            }
        }
        ToOne<Indicator> indicator = expressionElement.getIndicator();
        if (indicator != null && indicator.c()) {
            Cursor<Indicator> target = a(Indicator.class);
            try  {
                indicator.a(target);
            } finally {
                target.close();
            }
        }
        ToOne<Metric> metric = expressionElement.getMetric();
        if (metric != null && metric.c()) {
            Cursor<Metric> target = a(Metric.class);
            try  {
                metric.a(target);
            } finally {
                target.close();
            }
        }
        ToOne<Tank> tank = expressionElement.getTank();
        if (tank != null && tank.c()) {
            Cursor<Tank> target = a(Tank.class);
            try  {
                tank.a(target);
            } finally {
                target.close();
            }
        }
        
        String type = expressionElement.getType();
        // A zero property id makes the write skip that string, so null type, value or tile type
        // are stored as absent.
        int typeId = type != null ? typeProperty : 0;
        
        String value = expressionElement.getValue();
        int valueId = value != null ? valueProperty : 0;
        
        String tileType = expressionElement.getTileType();
        int tileTypeId = tileType != null ? tileTypeProperty : 0;
        
        // This entity has more long properties than one call can carry, so the write is split over
        // three calls; this first one (flag 1) opens it.
        collect313311(d_3, 0, 1, typeId, type, valueId, value, tileTypeId, tileType,
                0, null, elementIdProperty, expressionElement.getElementId(), parentIdProperty, expressionElement.getParent().b(),
                chartIdProperty, expressionElement.getChart().b(), orderProperty, expressionElement.getOrder(), selectableProperty,
                expressionElement.isSelectable()?1:0, selectedProperty, expressionElement.isSelected()?1:0, 0, 0,
                0, 0);
        // The middle call uses flag 0, so it neither opens nor closes the write and only adds the
        // gauge, indicator and metric ids.
        collect313311(d_3, 0, 0, 0, null, 0, null, 0, null,
                0,null, gaugeIdProperty, expressionElement.getGauge().b(), indicatorIdProperty, expressionElement.getIndicator().b(),
                metricIdProperty, expressionElement.getMetric().b(), 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);
        // The last call carries the entity id, closes the write with flag 2 and returns the stored
        // id.
        long id = collect313311(d_3, expressionElement.getId(), 2, 0, null, 0, null, 0, null,
                0, null, tankIdProperty, expressionElement.getTank().b(),0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        
        // The id from the put is written back so that later puts update this row instead of adding
        // a new one.
        expressionElement.setId(id);
        attachBoxStore(expressionElement);
        return id;
    }
    
    public final long idOf(ExpressionElement entity) {
        return idGetter.a(entity);
    }
    
    @Override
    public long a(Object entity) {
        return putExpressionElement((ExpressionElement) entity);
    }
    
    @Override
    public long b(Object entity) {
        return idOf((ExpressionElement) entity);
    }
}
