package com.landezo.b24.entities;

import io.objectbox.BoxStoreBuilder;

public class EntitySchema
{

    // Creates the store builder from the model bytes and registers every entity info.
    public static BoxStoreBuilder createModel()
    {
        // Each info object registered here must describe an entity declared in the model bytes.
        // Its getEntityId() must equal the entity id given to that entity below, for example Project 6,
        // Tank 7, Transmitter 8 and TransmitterDescription 9.
        BoxStoreBuilder model = new BoxStoreBuilder(createModelBytes());
        model.entity(ChartEntityInfo.entityInfo);
        model.entity(ExpressionElementInfo.INSTANCE);
        model.entity(GaugeInfo.INSTANCE);
        model.entity(IndicatorInfo.INSTANCE);
        model.entity(MetricInfo.INSTANCE);
        model.entity(ProjectInfo.instance);
        model.entity(TankInfo.instance);
        model.entity(TransmitterInfo.instance);
        model.entity(TransmitterDescriptionInfo.instance);
        model.entity(UnitProperties.INSTANCE);
        return model;
    }

    // Builds the model of all entities with their properties, ids, uids and indexes.
    private static byte[] createModelBytes()
    {
        // The builder is filled in a fixed order: model-wide last ids first, then each entity is
        // opened with builder.entity(name), given its properties and closed with entityDone(), and builder.build()
        // finally produces the bytes.
        io.objectbox.ModelBuilder builder = new io.objectbox.ModelBuilder();
        // The last entity id and uid must match the highest entity declared below. Here that is
        // Unit, declared with id(10, 245269358012066100L). Adding an entity means raising both
        // values to match it.
        builder.lastEntityId(10, 245269358012066100L);
        // The last index id and uid must match the highest index handed out below. Here that is
        // TransmitterDescription.transmitterId, declared with indexId(19, 289694698331246442L). Index
        // ids 1 to 19 are used once each, across all relation properties.
        builder.lastIndexId(19, 289694698331246442L);
        builder.lastRelationId(0, 0L);

        io.objectbox.ModelBuilder.EntityBuilder entityChart = builder.entity("Chart");
        // The entity's lastPropertyId(last property id, uid) repeats its highest property. Here that is
        // projectId, declared with id(13, 5655440148692498027L). Every entity below follows the
        // same rule, for example Unit's lastPropertyId(6, ...) is its ratio property.
        entityChart.id(1, 3361512308511003958L).lastPropertyId(13, 5655440148692498027L);
        entityChart.flags(1);
        // Type codes pair with the Java types in the info classes. 6 is used for Long ids, 9 for
        // String, 8 for Double, 5 for Integer and 10 for Date, as in ProjectInfo and TankInfo.
        entityChart.property("id", 6).id(1, 5989599087177028479L).flags(1);
        entityChart.property("title", 9).id(2, 5754264166571520110L);
        entityChart.property("expression", 9).id(3, 3258689790835000442L);
        entityChart.property("unknownDisplayUnitName", 9).id(4, 3619832564250469318L);
        entityChart.property("YAxisMin", 8).id(5, 5859514366631527010L).flags(4);
        entityChart.property("YAxisMax", 8).id(6, 3960767457960567221L).flags(4);
        entityChart.property("update", 5).id(7, 3325087499673899851L).flags(4);
        entityChart.property("numberOfPoints", 5).id(8, 2332180479558316462L).flags(4);
        entityChart.property("traceColour", 5).id(9, 3275256466272092890L).flags(4);
        entityChart.property("dashboardPosition", 5).id(10, 171337340317376908L).flags(4);
        // Relation properties carry type 11, name the target entity and the relation field, and
        // get their own index id through indexId(index id, uid).
        entityChart.property("sourceUnitId", "Unit", "sourceUnit", 11).id(11, 2605163323966649973L).flags(1548).indexId(1, 269127437525492595L);
        entityChart.property("displayUnitId", "Unit", "displayUnit", 11).id(12, 742783698888310984L).flags(1548).indexId(2, 5951867806527343833L);
        entityChart.property("projectId", "Project", "project", 11).id(13, 5655440148692498027L).flags(1548).indexId(3, 2188540063660652420L);
        entityChart.entityDone();

        io.objectbox.ModelBuilder.EntityBuilder entityExpressionElement = builder.entity("ExpressionElement");
        entityExpressionElement.id(2, 6209762441437408196L).lastPropertyId(14, 7240400497350697586L);
        entityExpressionElement.flags(1);
        entityExpressionElement.property("id", 6).id(1, 7711387948747652290L).flags(1);
        entityExpressionElement.property("elementId", 6).id(2, 2534691097508036433L).flags(4);
        entityExpressionElement.property("order", 5).id(3, 9031675835685146858L).flags(4);
        entityExpressionElement.property("type", 9).id(4, 177936154655496832L);
        entityExpressionElement.property("value", 9).id(5, 5182964297340213995L);
        entityExpressionElement.property("selectable", 1).id(6, 1109061528462978554L).flags(4);
        entityExpressionElement.property("selected", 1).id(7, 8855369339358513161L).flags(4);
        entityExpressionElement.property("tileType", 9).id(8, 3692343035536119870L);
        // This relation points back to the same entity, so one element can have another
        // ExpressionElement as its parent.
        entityExpressionElement.property("parentId", "ExpressionElement", "parent", 11).id(9, 2201045629743541329L).flags(1548).indexId(4, 1720860231658051863L);
        entityExpressionElement.property("chartId", "Chart", "chart", 11).id(10, 4762413041149064554L).flags(1548).indexId(5, 4801413390978087206L);
        entityExpressionElement.property("gaugeId", "Gauge", "gauge", 11).id(11, 4705043397018460254L).flags(1548).indexId(6, 3420236823020528650L);
        entityExpressionElement.property("indicatorId", "Indicator", "indicator", 11).id(12, 8238986573189731968L).flags(1548).indexId(7, 4306464840595099023L);
        entityExpressionElement.property("metricId", "Metric", "metric", 11).id(13, 2950675882287355945L).flags(1548).indexId(8, 3531408421660100693L);
        // Property 14 with this uid is also the lastPropertyId declared with the entity, so
        // they must stay equal.
        entityExpressionElement.property("tankId", "Tank", "tank", 11).id(14, 7240400497350697586L).flags(1548).indexId(9, 5069336970975513840L);
        entityExpressionElement.entityDone();

        io.objectbox.ModelBuilder.EntityBuilder entityGauge = builder.entity("Gauge");
        entityGauge.id(3, 643106307877005608L).lastPropertyId(15, 8433541365017665691L);
        entityGauge.flags(1);
        entityGauge.property("id", 6).id(1, 2982383904629885720L).flags(1);
        entityGauge.property("title", 9).id(2, 1045878700762132770L);
        entityGauge.property("expression", 9).id(3, 8505327423914174052L);
        entityGauge.property("unknownDisplayUnitName", 9).id(4, 8537224977894759515L);
        entityGauge.property("min", 8).id(5, 4015635458123851861L).flags(4);
        entityGauge.property("max", 8).id(6, 328042846233489429L).flags(4);
        entityGauge.property("lowIndicatorColour", 5).id(7, 6354773948092190299L).flags(4);
        entityGauge.property("middleIndicatorColour", 5).id(8, 7889415810025719731L).flags(4);
        entityGauge.property("highIndicatorColour", 5).id(9, 933564772610139320L).flags(4);
        entityGauge.property("lowToMiddleThreshold", 8).id(10, 8862635040106803722L).flags(4);
        entityGauge.property("middleToHighThreshold", 8).id(11, 6299562797555503562L).flags(4);
        entityGauge.property("dashboardPosition", 5).id(12, 361522814234195858L).flags(4);
        entityGauge.property("sourceUnitId", "Unit", "sourceUnit", 11).id(13, 4401837286285952017L).flags(1548).indexId(10, 1704921973104441244L);
        entityGauge.property("displayUnitId", "Unit", "displayUnit", 11).id(14, 2606681777316052878L).flags(1548).indexId(11, 835583599568984701L);
        entityGauge.property("projectId", "Project", "project", 11).id(15, 8433541365017665691L).flags(1548).indexId(12, 6513132771912785175L);
        entityGauge.entityDone();

        io.objectbox.ModelBuilder.EntityBuilder entityIndicator = builder.entity("Indicator");
        entityIndicator.id(4, 3097481934214941234L).lastPropertyId(10, 3811643062136333941L);
        entityIndicator.flags(1);
        entityIndicator.property("id", 6).id(1, 4427735142290126313L).flags(1);
        entityIndicator.property("title", 9).id(2, 6492235844904265137L);
        entityIndicator.property("expression", 9).id(3, 6026108897334831517L);
        entityIndicator.property("lowIndicatorColour", 5).id(4, 5890366226152610339L).flags(4);
        entityIndicator.property("middleIndicatorColour", 5).id(5, 3590416620588790564L).flags(4);
        entityIndicator.property("highIndicatorColour", 5).id(6, 8644828300664602673L).flags(4);
        entityIndicator.property("lowToMiddleThreshold", 8).id(7, 2441371059429026842L).flags(4);
        entityIndicator.property("middleToHighThreshold", 8).id(8, 5401923013633960023L).flags(4);
        entityIndicator.property("dashboardPosition", 5).id(9, 6250267908630081053L).flags(4);
        entityIndicator.property("projectId", "Project", "project", 11).id(10, 3811643062136333941L).flags(1548).indexId(13, 117162141267496843L);
        entityIndicator.entityDone();

        io.objectbox.ModelBuilder.EntityBuilder entityMetric = builder.entity("Metric");
        entityMetric.id(5, 3887140638469823608L).lastPropertyId(11, 5264005419705578531L);
        entityMetric.flags(1);
        entityMetric.property("id", 6).id(1, 1194178520599527962L).flags(1);
        entityMetric.property("title", 9).id(2, 6292119870983212914L);
        entityMetric.property("expression", 9).id(3, 8261377995017304875L);
        entityMetric.property("unknownDisplayUnitName", 9).id(4, 6454448030887102774L);
        entityMetric.property("metric", 9).id(5, 8021758375773327333L);
        entityMetric.property("format", 9).id(6, 3772461236816253753L);
        entityMetric.property("action", 9).id(7, 6233895501791229695L);
        entityMetric.property("dashboardPosition", 5).id(8, 3437967128107816755L).flags(4);
        entityMetric.property("sourceUnitId", "Unit", "sourceUnit", 11).id(9, 7814238140944663286L).flags(1548).indexId(14, 4361251077064204907L);
        entityMetric.property("displayUnitId", "Unit", "displayUnit", 11).id(10, 2209227219114180344L).flags(1548).indexId(15, 7256513156239372948L);
        entityMetric.property("projectId", "Project", "project", 11).id(11, 5264005419705578531L).flags(1548).indexId(16, 6075852362215566090L);
        entityMetric.entityDone();

        io.objectbox.ModelBuilder.EntityBuilder entityProject = builder.entity("Project");
        entityProject.id(6, 2477382361229873948L).lastPropertyId(6, 4757100860943997116L);
        entityProject.flags(1);
        entityProject.property("id", 6).id(1, 2232074465432247676L).flags(1);
        entityProject.property("name", 9).id(2, 6223026772092594084L);
        entityProject.property("icon", 5).id(3, 2642098088774058680L).flags(4);
        entityProject.property("viewPin", 9).id(4, 6924589866154752278L);
        entityProject.property("timeout", 5).id(5, 5834789578828409212L).flags(4);
        // Type 10 pairs with the Date latestEdit property in ProjectInfo. As the highest property,
        // it also fixes this entity's lastPropertyId(6, ...) above.
        entityProject.property("latestEdit", 10).id(6, 4757100860943997116L);
        entityProject.entityDone();

        io.objectbox.ModelBuilder.EntityBuilder entityTank = builder.entity("Tank");
        entityTank.id(7, 215595888531106391L).lastPropertyId(12, 5033207730753046513L);
        entityTank.flags(1);
        entityTank.property("id", 6).id(1, 8923284102493274386L).flags(1);
        entityTank.property("title", 9).id(2, 648180457783545154L);
        entityTank.property("expression", 9).id(3, 1115580606706609500L);
        entityTank.property("min", 8).id(4, 6575947788247907894L).flags(4);
        entityTank.property("max", 8).id(5, 4414846249535488218L).flags(4);
        entityTank.property("lowIndicatorColour", 5).id(6, 9141609872713755853L).flags(4);
        entityTank.property("middleIndicatorColour", 5).id(7, 1977383105491206297L).flags(4);
        entityTank.property("highIndicatorColour", 5).id(8, 1173558788786669780L).flags(4);
        entityTank.property("lowToMiddleThreshold", 8).id(9, 7323892328230216148L).flags(4);
        entityTank.property("middleToHighThreshold", 8).id(10, 484557447618339292L).flags(4);
        entityTank.property("dashboardPosition", 5).id(11, 2648634369117753317L).flags(4);
        entityTank.property("projectId", "Project", "project", 11).id(12, 5033207730753046513L).flags(1548).indexId(17, 4893892696115784967L);
        entityTank.entityDone();

        io.objectbox.ModelBuilder.EntityBuilder entityTransmitter = builder.entity("Transmitter");
        entityTransmitter.id(8, 6518879590669064420L).lastPropertyId(3, 4829603107722353469L);
        entityTransmitter.flags(1);
        entityTransmitter.property("id", 6).id(1, 7500599618710651493L).flags(1);
        entityTransmitter.property("dataTag", 9).id(2, 6934402543247240255L);
        entityTransmitter.property("unit", 9).id(3, 4829603107722353469L);
        entityTransmitter.entityDone();

        io.objectbox.ModelBuilder.EntityBuilder entityTransmitterDescription = builder.entity("TransmitterDescription");
        entityTransmitterDescription.id(9, 7918047195333159972L).lastPropertyId(4, 5771119224555768434L);
        entityTransmitterDescription.flags(1);
        entityTransmitterDescription.property("id", 6).id(1, 6967218000209930979L).flags(1);
        entityTransmitterDescription.property("description", 9).id(2, 8419329874976878519L);
        entityTransmitterDescription.property("projectId", "Project", "project", 11).id(3, 6058063797486590552L).flags(1548).indexId(18, 5016905237627576963L);
        // This index id, 19, is the highest one in the model and must stay in step with
        // builder.lastIndexId(19, ...) at the top.
        entityTransmitterDescription.property("transmitterId", "Transmitter", "transmitter", 11).id(4, 5771119224555768434L).flags(1548).indexId(19, 289694698331246442L);
        entityTransmitterDescription.entityDone();

        io.objectbox.ModelBuilder.EntityBuilder entityUnit = builder.entity("Unit");
        entityUnit.id(10, 245269358012066100L).lastPropertyId(6, 2807578387789855221L);
        entityUnit.flags(1);
        entityUnit.property("id", 6).id(1, 2902253606915138530L).flags(1);
        entityUnit.property("hexValue", 9).id(2, 3359899476633570298L);
        entityUnit.property("group", 9).id(3, 2563180026167865199L);
        entityUnit.property("name", 9).id(4, 944366110109129907L);
        entityUnit.property("symbol", 9).id(5, 1316544366556228443L);
        entityUnit.property("ratio", 8).id(6, 2807578387789855221L).flags(4);
        entityUnit.entityDone();

        // The returned bytes are passed to the BoxStoreBuilder constructor in createModel().
        return builder.build();
    }
}
