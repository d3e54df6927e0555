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

    public List<DashboardItem> listProjectItems(Project project) {
        List<DashboardItem> items = new ArrayList<>();
        // Each item kind sits in its own box, so the project's items are gathered one kind after
        // another. The list holds all charts, then gauges, indicators, metrics and tanks, in that
        // order, not in any order across kinds.
        List<Chart> chartList = charts.g().a(ChartEntityInfo.projectIdProperty, project.getId()).b().d();
        List<Gauge> gaugeList = gauges.g().a(GaugeInfo.projectIdProperty, project.getId()).b().d();
        List<Indicator> indicatorList = indicators.g().a(IndicatorInfo.projectIdProperty, project.getId()).b().d();
        List<Metric> metricList = metrics.g().a(MetricInfo.projectIdProperty, project.getId()).b().d();
        List<Tank> tankList = tanks.g().a(TankInfo.projectIdProperty, project.getId()).b().d();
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
     * Only a Chart, Gauge, Indicator, Metric or Tank selects elements. Any other object, or one
     * with no stored elements, gives null rather than an empty list, so callers must check for
     * null.
     */
    public List<ExpressionElementNode> listExpressionElements(Object obj) {
        List<ExpressionElementNode> nodes = new ArrayList<>();
        List<ExpressionElement> elements = null;
        if (obj instanceof Chart) {
            // Elements are ordered by the order property so that each parent is read before its
            // children.
            elements = expressionElements.g().a(ExpressionElementInfo.chartIdProperty, ((Chart) obj).getId()).a(ExpressionElementInfo.orderProperty).b().d();
        } else if (obj instanceof Gauge) {
            elements = expressionElements.g().a(ExpressionElementInfo.gaugeIdProperty, ((Gauge) obj).getId()).a(ExpressionElementInfo.orderProperty).b().d();
        } else if (obj instanceof Indicator) {
            elements = expressionElements.g().a(ExpressionElementInfo.indicatorIdProperty, ((Indicator) obj).getId()).a(ExpressionElementInfo.orderProperty).b().d();
        } else if (obj instanceof Metric) {
            elements = expressionElements.g().a(ExpressionElementInfo.metricIdProperty, ((Metric) obj).getId()).a(ExpressionElementInfo.orderProperty).b().d();
        } else if (obj instanceof Tank) {
            elements = expressionElements.g().a(ExpressionElementInfo.tankIdProperty, ((Tank) obj).getId()).a(ExpressionElementInfo.orderProperty).b().d();
        }
        if (elements == null || elements.isEmpty()) {
            return null;
        }
        // elements come in order, so a parent's node is already in the list at its position
        for (ExpressionElement element : elements) {
            if (element.getParent().a() == null) {
                nodes.add(new ExpressionElementNode(element.getType(), element.getValue(), null, element.getStart(), element.getEnd(), expressionElements));
            } else {
                // A parent's position is used as an index into the nodes built so far. This holds
                // only while each stored position equals the element's index in this ordered
                // result and parents come before children. A position past the list size throws
                // IndexOutOfBoundsException.
                nodes.add(new ExpressionElementNode(element.getType(), element.getValue(), nodes.get(element.getParent().a().getPosition()), element.getStart(), element.getEnd(), expressionElements));
            }
        }
        return nodes;
    }

    public void saveChart(Chart chart) {
        charts.a(chart);
    }

    public void saveGauge(Gauge gauge) {
        gauges.a(gauge);
    }

    public void saveIndicator(Indicator indicator) {
        indicators.a(indicator);
    }

    public void saveMetric(Metric metric) {
        metrics.a(metric);
    }

    public void saveTank(Tank tank) {
        tanks.a(tank);
    }

    /**
     * Replaces every stored element of the owner with the given nodes. Each new element's index
     * becomes its order, so the nodes must already be listed parents first for
     * listExpressionElements to rebuild them.
     */
    public void saveExpressionElements(Object obj, List<ExpressionElementNode> nodes) {
        List<ExpressionElement> elements = null;
        if (obj instanceof Chart) {
            elements = expressionElements.g().a(ExpressionElementInfo.chartIdProperty, ((Chart) obj).getId()).b(ExpressionElementInfo.orderProperty).b().d();
        } else if (obj instanceof Gauge) {
            elements = expressionElements.g().a(ExpressionElementInfo.gaugeIdProperty, ((Gauge) obj).getId()).b(ExpressionElementInfo.orderProperty).b().d();
        } else if (obj instanceof Indicator) {
            elements = expressionElements.g().a(ExpressionElementInfo.indicatorIdProperty, ((Indicator) obj).getId()).b(ExpressionElementInfo.orderProperty).b().d();
        } else if (obj instanceof Metric) {
            elements = expressionElements.g().a(ExpressionElementInfo.metricIdProperty, ((Metric) obj).getId()).b(ExpressionElementInfo.orderProperty).b().d();
        } else if (obj instanceof Tank) {
            elements = expressionElements.g().a(ExpressionElementInfo.tankIdProperty, ((Tank) obj).getId()).b(ExpressionElementInfo.orderProperty).b().d();
        }
        // For an owner that is none of the five kinds, nothing is removed and nothing is written.
        // For a known kind with no stored elements, the query gives an empty list and the new
        // nodes are still saved.
        if (elements == null) return;
        // The old elements are removed before the new ones are written. Otherwise both sets would
        // match the owner's id and be read back together.
        for (ExpressionElement element : elements) {
            expressionElements.b(element);
        }
        for (int i = 0; i < nodes.size(); i++) {
            // The list index i becomes the element's order. For nodes [root, child], the root gets
            // 0 and the child 1.
            ExpressionElement element = new ExpressionElement(nodes.get(i), i, obj, expressionElements);
            expressionElements.a(element);
        }
    }

    public Chart getChart(long id) {
        return charts.a(id);
    }

    public Indicator getIndicator(long id) {
        return indicators.a(id);
    }

    public Gauge getGauge(long id) {
        return gauges.a(id);
    }

    public Tank getTank(long id) {
        return tanks.a(id);
    }

    public Metric getMetric(long id) {
        return metrics.a(id);
    }

    public List<Transmitter> listTransmitters(long projectId) {
        List<Transmitter> transmitterList = new ArrayList<>();
        List<TransmitterDescription> descriptions = transmitterDescriptions.g().a(TransmitterDescriptionInfo.projectIdProperty, projectId).b().d();
        for (TransmitterDescription td : descriptions) {
            transmitterList.add(td.getTransmitter());
        }
        return transmitterList;
    }

    /**
     * Removes everything that belongs to a project: its transmitter descriptions, its items, and
     * each item's expression elements. Transmitters are left in place because other projects may
     * describe them.
     */
    public void deleteProject(long projectId) {
        // delete transmitterDescriptions in project
        transmitterDescriptions.b(transmitterDescriptions.g().a(TransmitterDescriptionInfo.projectIdProperty, projectId).b().d());
        // delete project items
        List<Chart> chartList = charts.g().a(ChartEntityInfo.projectIdProperty, projectId).b().d();
        List<Gauge> gaugeList = gauges.g().a(GaugeInfo.projectIdProperty, projectId).b().d();
        List<Indicator> indicatorList = indicators.g().a(IndicatorInfo.projectIdProperty, projectId).b().d();
        List<Metric> metricList = metrics.g().a(MetricInfo.projectIdProperty, projectId).b().d();
        List<Tank> tankList = tanks.g().a(TankInfo.projectIdProperty, projectId).b().d();
        // An item's expression elements are removed before the item itself. After the item is
        // gone, nothing left would point at its elements, so they could no longer be found through
        // it.
        for (Chart chart : chartList) {
            expressionElements.b(expressionElements.g().a(ExpressionElementInfo.chartIdProperty, chart.getId()).b().d());
        }
        charts.b(chartList);
        for (Gauge gauge : gaugeList) {
            expressionElements.b(expressionElements.g().a(ExpressionElementInfo.gaugeIdProperty, gauge.getId()).b().d());
        }
        gauges.b(gaugeList);
        for (Indicator indicator : indicatorList) {
            expressionElements.b(expressionElements.g().a(ExpressionElementInfo.indicatorIdProperty, indicator.getId()).b().d());
        }
        indicators.b(indicatorList);
        for (Metric metric : metricList) {
            expressionElements.b(expressionElements.g().a(ExpressionElementInfo.metricIdProperty, metric.getId()).b().d());
        }
        metrics.b(metricList);
        for (Tank tank : tankList) {
            expressionElements.b(expressionElements.g().a(ExpressionElementInfo.tankIdProperty, tank.getId()).b().d());
        }
        tanks.b(tankList);
        // delete project
        projects.c(projectId);
    }
}
