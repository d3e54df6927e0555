/*
 * Reads and writes a project's dashboard items (charts, gauges, indicators, metrics, tanks), the
 * expression elements owned by each item, and the transmitter descriptions tied to the project,
 * through ObjectBox boxes taken from the app at construction. Items are found by their projectId
 * property, and expression elements by the owning item's id under a per-type foreign-key property.
 * Elements are loaded sorted by their order property and linked into a node tree, and are saved by
 * replacing all of an owner's rows. Deleting a project removes descriptions, then each item's
 * elements, then the items, then the project row.
 */
package com.landezo.b24.service;

import com.landezo.app.LandezoApp;
import com.landezo.b24.data.ChartItem;
import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.data.DashboardMetric;
import com.landezo.b24.data.DashboardTank;
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.data.GaugeItem;
import com.landezo.b24.data.IndicatorItem;
import com.landezo.b24.entities.Chart;
import com.landezo.b24.entities.ChartEntityInfo;
import com.landezo.b24.entities.ExpressionElement;
import com.landezo.b24.entities.ExpressionElementInfo;
import com.landezo.b24.entities.Gauge;
import com.landezo.b24.entities.GaugeInfo;
import com.landezo.b24.entities.Indicator;
import com.landezo.b24.entities.IndicatorInfo;
import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.MetricInfo;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Tank;
import com.landezo.b24.entities.TankInfo;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.TransmitterDescription;
import com.landezo.b24.entities.TransmitterDescriptionInfo;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class ProjectStore {
    private Box<Project> projects;
    private Box<Chart> charts;
    private Box<Gauge> gauges;
    private Box<Indicator> indicators;
    private Box<Metric> metrics;
    private Box<Tank> tanks;
    private Box<Transmitter> transmitters;
    private Box<TransmitterDescription> transmitterDescriptions;
    private Box<ExpressionElement> expressionElements;

    /**
     * Only copies box references from the app; no query runs until a method is called, so the
     * app's boxes must be ready before this is constructed.
     */
    public ProjectStore(LandezoApp app) {
        projects = app.getProjectBox();
        charts = app.getChartBox();
        gauges = app.getGaugeBox();
        indicators = app.getIndicatorBox();
        metrics = app.getMetricBox();
        tanks = app.getTankBox();
        transmitters = app.getTransmitterBox();
        transmitterDescriptions = app.getTransmitterDescriptionBox();
        expressionElements = app.getExpressionElementBox();
    }

    /**
     * Runs five project-id queries and wraps each entity in its dashboard type. The result is
     * grouped by type in the fixed order charts, gauges, indicators, metrics, tanks; within a
     * group the order is the query's, since no sort is requested. A project with no items yields
     * an empty list, not null.
     */
    public List<DashboardItem> listProjectItems(Project project) {
        List<DashboardItem> items = new ArrayList<>();
        List<Chart> chartList = charts.query().equal(ChartEntityInfo.projectIdProperty, project.getId()).build().find();
        List<Gauge> gaugeList = gauges.query().equal(GaugeInfo.projectIdProperty, project.getId()).build().find();
        List<Indicator> indicatorList = indicators.query().equal(IndicatorInfo.projectIdProperty, project.getId()).build().find();
        List<Metric> metricList = metrics.query().equal(MetricInfo.projectIdProperty, project.getId()).build().find();
        List<Tank> tankList = tanks.query().equal(TankInfo.projectIdProperty, project.getId()).build().find();
        for (Chart chart : chartList) {
            items.add(new ChartItem(chart));
        }
        for (Gauge gauge : gaugeList) {
            items.add(new GaugeItem(gauge));
        }
        for (Indicator indicator : indicatorList) {
            items.add(new IndicatorItem(indicator));
        }
        for (Metric metric : metricList) {
            items.add(new DashboardMetric(metric));
        }
        for (Tank tank : tankList) {
            items.add(new DashboardTank(tank));
        }
        return items;
    }

    /**
     * The runtime type of obj picks which foreign-key property to filter on. Any other type, or an
     * owner with no elements, returns null rather than an empty list, so callers must null-check,
     * unlike listProjectItems.
     */
    public List<ExpressionElementNode> listExpressionElements(Object obj) {
        List<ExpressionElementNode> nodes = new ArrayList<>();
        List<ExpressionElement> elements = null;
        if (obj instanceof Chart) {
            elements = expressionElements.query().equal(ExpressionElementInfo.chartIdProperty, ((Chart) obj).getId()).order(ExpressionElementInfo.orderProperty).build().find();
        } else if (obj instanceof Gauge) {
            elements = expressionElements.query().equal(ExpressionElementInfo.gaugeIdProperty, ((Gauge) obj).getId()).order(ExpressionElementInfo.orderProperty).build().find();
        } else if (obj instanceof Indicator) {
            elements = expressionElements.query().equal(ExpressionElementInfo.indicatorIdProperty, ((Indicator) obj).getId()).order(ExpressionElementInfo.orderProperty).build().find();
        } else if (obj instanceof Metric) {
            elements = expressionElements.query().equal(ExpressionElementInfo.metricIdProperty, ((Metric) obj).getId()).order(ExpressionElementInfo.orderProperty).build().find();
        } else if (obj instanceof Tank) {
            elements = expressionElements.query().equal(ExpressionElementInfo.tankIdProperty, ((Tank) obj).getId()).order(ExpressionElementInfo.orderProperty).build().find();
        }
        if (elements == null || elements.isEmpty()) {
            return null;
        }
        // elements come in order, so a parent's node is already in the list at its position
        for (ExpressionElement element : elements) {
            // A parent's order value is used directly as an index into nodes, so the order values
            // must run 0..n-1 without gaps. Example: orders 0,1,2 where element 2's parent has
            // order 0 resolve to nodes.get(0); with a gap the index would point at the wrong node
            // or past the end.
            if (element.getParent().getTarget() == null) {
                // Root elements get a null parent; every node receives the expression element box.
                nodes.add(new ExpressionElementNode(element.getType(), element.getValue(), null, element.isSelectable(), element.isSelected(), expressionElements));
            } else {
                nodes.add(new ExpressionElementNode(element.getType(), element.getValue(), nodes.get(element.getParent().getTarget().getOrder()), element.isSelectable(), element.isSelected(), expressionElements));
            }
        }
        return nodes;
    }

    /**
     * ObjectBox put inserts when the entity's id is 0 (assigning a new id) and otherwise
     * overwrites the row with that id; the four save methods below work the same way.
     */
    public void saveChart(Chart chart) {
        charts.put(chart);
    }

    public void saveGauge(Gauge gauge) {
        gauges.put(gauge);
    }

    public void saveIndicator(Indicator indicator) {
        indicators.put(indicator);
    }

    public void saveMetric(Metric metric) {
        metrics.put(metric);
    }

    public void saveTank(Tank tank) {
        tanks.put(tank);
    }

    /**
     * Replaces all stored elements of the owner with the given nodes. The descending sort has no
     * effect on the result, because every found row is removed before anything is written.
     */
    public void saveExpressionElements(Object obj, List<ExpressionElementNode> nodes) {
        List<ExpressionElement> elements = null;
        if (obj instanceof Chart) {
            elements = expressionElements.query().equal(ExpressionElementInfo.chartIdProperty, ((Chart) obj).getId()).orderDesc(ExpressionElementInfo.orderProperty).build().find();
        } else if (obj instanceof Gauge) {
            elements = expressionElements.query().equal(ExpressionElementInfo.gaugeIdProperty, ((Gauge) obj).getId()).orderDesc(ExpressionElementInfo.orderProperty).build().find();
        } else if (obj instanceof Indicator) {
            elements = expressionElements.query().equal(ExpressionElementInfo.indicatorIdProperty, ((Indicator) obj).getId()).orderDesc(ExpressionElementInfo.orderProperty).build().find();
        } else if (obj instanceof Metric) {
            elements = expressionElements.query().equal(ExpressionElementInfo.metricIdProperty, ((Metric) obj).getId()).orderDesc(ExpressionElementInfo.orderProperty).build().find();
        } else if (obj instanceof Tank) {
            elements = expressionElements.query().equal(ExpressionElementInfo.tankIdProperty, ((Tank) obj).getId()).orderDesc(ExpressionElementInfo.orderProperty).build().find();
        }
        // elements is null only when obj is none of the five item types; then nothing is removed
        // or written. An owner with no stored elements gets an empty list here, so its new nodes
        // are still saved.
        if (elements == null) return;
        for (ExpressionElement element : elements) {
            expressionElements.remove(element);
        }
        // The list index i is passed to the ExpressionElement constructor together with the owner.
        // listExpressionElements later sorts by order and resolves parents by order used as an
        // index.
        for (int i = 0; i < nodes.size(); i++) {
            ExpressionElement element = new ExpressionElement(nodes.get(i), i, obj, expressionElements);
            expressionElements.put(element);
        }
    }

    /**
     * Box.get returns null when no object has that id; the same holds for the four getters below.
     */
    public Chart getChart(long id) {
        return charts.get(id);
    }

    public Indicator getIndicator(long id) {
        return indicators.get(id);
    }

    public Gauge getGauge(long id) {
        return gauges.get(id);
    }

    public Tank getTank(long id) {
        return tanks.get(id);
    }

    public Metric getMetric(long id) {
        return metrics.get(id);
    }

    /**
     * Yields one entry per description in the project, in query order, by following each
     * description's transmitter relation.
     */
    public List<Transmitter> listTransmitters(long projectId) {
        List<Transmitter> transmitterList = new ArrayList<>();
        List<TransmitterDescription> descriptions = transmitterDescriptions.query().equal(TransmitterDescriptionInfo.projectIdProperty, projectId).build().find();
        for (TransmitterDescription td : descriptions) {
            transmitterList.add(td.getTransmitter());
        }
        return transmitterList;
    }

    /**
     * Items' expression elements are removed before the items themselves, while their ids are
     * still known. Transmitter entities are left in place; only the descriptions linking them to
     * this project are removed.
     */
    public void deleteProject(long projectId) {
        // delete transmitterDescriptions in project
        transmitterDescriptions.remove(transmitterDescriptions.query().equal(TransmitterDescriptionInfo.projectIdProperty, projectId).build().find());
        // delete project items
        List<Chart> chartList = charts.query().equal(ChartEntityInfo.projectIdProperty, projectId).build().find();
        List<Gauge> gaugeList = gauges.query().equal(GaugeInfo.projectIdProperty, projectId).build().find();
        List<Indicator> indicatorList = indicators.query().equal(IndicatorInfo.projectIdProperty, projectId).build().find();
        List<Metric> metricList = metrics.query().equal(MetricInfo.projectIdProperty, projectId).build().find();
        List<Tank> tankList = tanks.query().equal(TankInfo.projectIdProperty, projectId).build().find();
        for (Chart chart : chartList) {
            // These queries are unsorted because the rows are only being removed.
            expressionElements.remove(expressionElements.query().equal(ExpressionElementInfo.chartIdProperty, chart.getId()).build().find());
        }
        charts.remove(chartList);
        for (Gauge gauge : gaugeList) {
            expressionElements.remove(expressionElements.query().equal(ExpressionElementInfo.gaugeIdProperty, gauge.getId()).build().find());
        }
        gauges.remove(gaugeList);
        for (Indicator indicator : indicatorList) {
            expressionElements.remove(expressionElements.query().equal(ExpressionElementInfo.indicatorIdProperty, indicator.getId()).build().find());
        }
        indicators.remove(indicatorList);
        for (Metric metric : metricList) {
            expressionElements.remove(expressionElements.query().equal(ExpressionElementInfo.metricIdProperty, metric.getId()).build().find());
        }
        metrics.remove(metricList);
        for (Tank tank : tankList) {
            expressionElements.remove(expressionElements.query().equal(ExpressionElementInfo.tankIdProperty, tank.getId()).build().find());
        }
        tanks.remove(tankList);
        // delete project
        projects.remove(projectId);
    }
}
