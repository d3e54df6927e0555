/*
 * Gathers one project and everything that belongs to it into a single object that Gson can write
 * out and read back. The constructor reads the project's own settings, then queries each tile box
 * by project id in a fixed order: metrics, charts, gauges, indicators, tanks. For every tile it
 * adds the tile's export and then all expression elements linked to that tile. The project icon
 * and the colours of charts, gauges, indicators and tanks are replaced by their indexes from
 * TransmitterUtils. Last, each transmitter listed for the project is added through its
 * description.
 */
package com.landezo.b24.data;

import com.landezo.app.LandezoApp;
import com.landezo.app.TransmitterUtils;
import com.landezo.b24.entities.ChartEntityInfo;
import com.landezo.b24.entities.ExpressionElement;
import com.landezo.b24.entities.ExpressionElementInfo;
import com.landezo.b24.entities.Chart;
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
import com.landezo.b24.service.ProjectStore;
import com.landezo.b24.service.TransmitterService;
import com.google.gson.annotations.SerializedName;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class ProjectExport
{
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private int icon;
    @SerializedName("viewPin")
    private String viewPin;
    @SerializedName("timeout")
    private int timeout;
    @SerializedName("metricExports")
    private List<MetricExport> metricExports;
    @SerializedName("chartExports")
    private List<ChartExport> chartExports;
    @SerializedName("gaugeExports")
    private List<GaugeExport> gaugeExports;
    @SerializedName("indicatorExports")
    private List<IndicatorExport> indicatorExports;
    @SerializedName("tankExports")
    private List<TankExport> tankExports;
    /**
     * One flat list holds the elements of every tile. Each element's tilePosition ties it back to
     * its tile, since no per-tile grouping is kept.
     */
    @SerializedName("expressionElementExports")
    private List<ExpressionElementExport> expressionElementExports;
    /**
     * One entry per transmitter that ProjectStore lists for the project, in the order they are
     * returned.
     */
    @SerializedName("transmitterExports")
    private List<TransmitterDescriptionExport> transmitterExports;

    /**
     * Leaves all lists null until Gson fills them from a file.
     */
    public ProjectExport()
    {
    }

    public ProjectExport(Project project, LandezoApp app)
    {
        this.name = project.getName();
        // The icon is exported as an index given by TransmitterUtils.indexOfIcon, not as the
        // stored value, so the file holds a position in that list.
        this.icon = TransmitterUtils.indexOfIcon(app, project.getIcon());
        this.viewPin = project.getViewPin();
        this.timeout = project.getTimeout();
        // Both shared lists are created before any tile loop, because every loop below appends to
        // expressionElementExports.
        expressionElementExports = new ArrayList<>();
        transmitterExports = new ArrayList<>();
        // The Box is fetched once and reused for every element query.
        Box<ExpressionElement> expressionElementBox = app.getExpressionElementBox();
        // Metrics
        this.metricExports = new ArrayList<>();
        // Each query matches the project id exactly, so a project with no metrics leaves an empty
        // list rather than null.
        for (Metric metric : app.getMetricBox().query().equal(MetricInfo.projectIdProperty, project.getId()).build().find())
        {
            // Metric exports are added here without any colour conversion, unlike the other tile
            // kinds.
            this.metricExports.add(new MetricExport(metric));
            // Elements are appended right after their tile, so the flat list runs tile by tile in
            // query order.
            for (ExpressionElement expressionElement : expressionElementBox.query().equal(ExpressionElementInfo.metricIdProperty, metric.getId()).build().find())
            {
                expressionElementExports.add(new ExpressionElementExport(expressionElement));
            }
        }
        // Charts
        this.chartExports = new ArrayList<>();
        for (Chart chart : app.getChartBox().query().equal(ChartEntityInfo.projectIdProperty, project.getId()).build().find())
        {
            ChartExport chartExport = new ChartExport(chart);
            // Colours are swapped for their index from TransmitterUtils.indexOfColour so the file
            // stores list positions rather than raw colour ints.
            int index = TransmitterUtils.indexOfColour(app, chartExport.getTraceColour());
            // For example, if indexOfColour returns 3 for the chart's trace colour, the file
            // stores 3 in traceColour.
            chartExport.setTraceColour(index);
            this.chartExports.add(chartExport);
            for (ExpressionElement expressionElement : expressionElementBox.query().equal(ExpressionElementInfo.chartIdProperty, chart.getId()).build().find())
            {
                expressionElementExports.add(new ExpressionElementExport(expressionElement));
            }
        }
        // Gauges
        this.gaugeExports = new ArrayList<>();
        for (Gauge gauge : app.getGaugeBox().query().equal(GaugeInfo.projectIdProperty, project.getId()).build().find())
        {
            GaugeExport gaugeExport = new GaugeExport(gauge);
            // One local is reused for all three colours. Each getter still returns the raw colour,
            // because it is read before its own setter runs.
            int index;
            index = TransmitterUtils.indexOfColour(app, gaugeExport.getLowIndicatorColour());
            gaugeExport.setLowIndicatorColour(index);
            index = TransmitterUtils.indexOfColour(app, gaugeExport.getMiddleIndicatorColour());
            gaugeExport.setMiddleIndicatorColour(index);
            index = TransmitterUtils.indexOfColour(app, gaugeExport.getHighIndicatorColour());
            gaugeExport.setHighIndicatorColour(index);
            gaugeExports.add(gaugeExport);
            for (ExpressionElement expressionElement : expressionElementBox.query().equal(ExpressionElementInfo.gaugeIdProperty, gauge.getId()).build().find())
            {
                expressionElementExports.add(new ExpressionElementExport(expressionElement));
            }
        }
        // Indicators
        this.indicatorExports = new ArrayList<>();
        // Indicators, and tanks below, get the same three-colour conversion as gauges.
        for (Indicator indicator : app.getIndicatorBox().query().equal(IndicatorInfo.projectIdProperty, project.getId()).build().find())
        {
            IndicatorExport indicatorExport = new IndicatorExport(indicator);
            int index;
            index = TransmitterUtils.indexOfColour(app, indicatorExport.getLowIndicatorColour());
            indicatorExport.setLowIndicatorColour(index);
            index = TransmitterUtils.indexOfColour(app, indicatorExport.getMiddleIndicatorColour());
            indicatorExport.setMiddleIndicatorColour(index);
            index = TransmitterUtils.indexOfColour(app, indicatorExport.getHighIndicatorColour());
            indicatorExport.setHighIndicatorColour(index);
            indicatorExports.add(indicatorExport);
            for (ExpressionElement expressionElement : expressionElementBox.query().equal(ExpressionElementInfo.indicatorIdProperty, indicator.getId()).build().find())
            {
                expressionElementExports.add(new ExpressionElementExport(expressionElement));
            }
        }
        // Tanks
        this.tankExports = new ArrayList<>();
        for (Tank tank : app.getTankBox().query().equal(TankInfo.projectIdProperty, project.getId()).build().find())
        {
            TankExport tankExport = new TankExport(tank);
            int index;
            index = TransmitterUtils.indexOfColour(app, tankExport.getLowIndicatorColour());
            tankExport.setLowIndicatorColour(index);
            index = TransmitterUtils.indexOfColour(app, tankExport.getMiddleIndicatorColour());
            tankExport.setMiddleIndicatorColour(index);
            index = TransmitterUtils.indexOfColour(app, tankExport.getHighIndicatorColour());
            tankExport.setHighIndicatorColour(index);
            tankExports.add(tankExport);
            for (ExpressionElement expressionElement : expressionElementBox.query().equal(ExpressionElementInfo.tankIdProperty, tank.getId()).build().find())
            {
                expressionElementExports.add(new ExpressionElementExport(expressionElement));
            }
        }

        // Transmitters are listed by ProjectStore, while each one's exported content comes from
        // TransmitterService.findDescription, keyed by project id and transmitter id.
        ProjectStore projectStore = new ProjectStore(app);
        TransmitterService transmitterService = new TransmitterService(app);

        for (Transmitter transmitter : projectStore.listTransmitters(project.getId()))
        {
            // Exactly one description export is added for each listed transmitter.
            transmitterExports.add(new TransmitterDescriptionExport(transmitterService.findDescription(project.getId(), transmitter.getId())));
        }
    }

    public String getName()
    {
        return name;
    }

    public int getIcon()
    {
        return icon;
    }

    public String getViewPin()
    {
        return viewPin;
    }

    public int getTimeout()
    {
        return timeout;
    }

    /**
     * These getters return the live lists, not copies.
     */
    public List<MetricExport> getMetricExports()
    {
        return metricExports;
    }

    public List<ChartExport> getChartExports()
    {
        return chartExports;
    }

    public List<GaugeExport> getGaugeExports()
    {
        return gaugeExports;
    }

    public List<IndicatorExport> getIndicatorExports()
    {
        return indicatorExports;
    }

    public List<TankExport> getTankExports()
    {
        return tankExports;
    }

    public List<ExpressionElementExport> getExpressionElementExports()
    {
        return expressionElementExports;
    }

    public List<TransmitterDescriptionExport> getTransmitterExports()
    {
        return transmitterExports;
    }

    @Override
    public String toString()
    {
        // The label reads ExportData rather than the class name, and the nested lists print
        // through each element's own toString.
        return "ExportData{" +
                "name='" + name + '\'' +
                ", icon=" + icon +
                ", viewPin='" + viewPin + '\'' +
                ", timeout=" + timeout +
                ", metricExports=" + metricExports +
                ", chartExports=" + chartExports +
                ", gaugeExports=" + gaugeExports +
                ", indicatorExports=" + indicatorExports +
                ", tankExports=" + tankExports +
                ", expressionElementExports=" + expressionElementExports +
                ", transmitterExports=" + transmitterExports +
                '}';
    }
}
