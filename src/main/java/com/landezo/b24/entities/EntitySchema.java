package com.landezo.b24.entities;

import io.objectbox.b_2;

public class EntitySchema
{

    // Creates the store builder from the model bytes and registers every entity info.
    public static b_2 createModel()
    {
        // Each info object registered here must describe an entity declared in the model bytes.
        // Its a() id must equal the entity id given to that entity below, for example Project 6,
        // Tank 7, Transmitter 8 and TransmitterDescription 9.
        b_2 model = new b_2(createModelBytes());
        model.a(ChartEntityInfo.entityInfo);
        model.a(ExpressionElementInfo.INSTANCE);
        model.a(GaugeInfo.INSTANCE);
        model.a(IndicatorInfo.INSTANCE);
        model.a(MetricInfo.INSTANCE);
        model.a(ProjectInfo.instance);
        model.a(TankInfo.instance);
        model.a(TransmitterInfo.instance);
        model.a(TransmitterDescriptionInfo.instance);
        model.a(UnitProperties.instance);
        return model;
    }

    // Builds the model of all entities with their properties, ids, uids and indexes.
    private static byte[] createModelBytes()
    {
        // The builder is filled in a fixed order: model-wide last ids first, then each entity is
        // opened with builder.a(name), given its properties and closed with b(), and builder.a()
        // finally produces the bytes.
        io.objectbox.f builder = new io.objectbox.f();
        // The last entity id and uid must match the highest entity declared below. Here that is
        // Unit, declared with a(10, 245269358012066100L). Adding an entity means raising both
        // values to match it.
        builder.a(10, 245269358012066100L);
        // The last index id and uid must match the highest index handed out below. Here that is
        // TransmitterDescription.transmitterId, declared with b(19, 289694698331246442L). Index
        // ids 1 to 19 are used once each, across all relation properties.
        builder.b(19, 289694698331246442L);
        builder.c(0, 0L);

        io.objectbox.f.a_2 entityChart = builder.a("Chart");
        // The entity's b(last property id, uid) repeats its highest property. Here that is
        // projectId, declared with a(13, 5655440148692498027L). Every entity below follows the
        // same rule, for example Unit's b(6, ...) is its ratio property.
        entityChart.a(1, 3361512308511003958L).b(13, 5655440148692498027L);
        entityChart.a(1);
        // Type codes pair with the Java types in the info classes. 6 is used for Long ids, 9 for
        // String, 8 for Double, 5 for Integer and 10 for Date, as in ProjectInfo and TankInfo.
        entityChart.a("id", 6).a(1, 5989599087177028479L).a(5);
        entityChart.a("title", 9).a(2, 5754264166571520110L);
        entityChart.a("expression", 9).a(3, 3258689790835000442L);
        entityChart.a("unknownDisplayUnitName", 9).a(4, 3619832564250469318L);
        entityChart.a("YAxisMin", 8).a(5, 5859514366631527010L).a(4);
        entityChart.a("YAxisMax", 8).a(6, 3960767457960567221L).a(4);
        entityChart.a("update", 5).a(7, 3325087499673899851L).a(4);
        entityChart.a("numberOfPoints", 5).a(8, 2332180479558316462L).a(4);
        entityChart.a("traceColour", 5).a(9, 3275256466272092890L).a(4);
        entityChart.a("dashboardPosition", 5).a(10, 171337340317376908L).a(4);
        // Relation properties carry type 11, name the target entity and the relation field, and
        // get their own index id through b(index id, uid).
        entityChart.a("sourceUnitId", "Unit", "sourceUnit", 11).a(11, 2605163323966649973L).a(1548).b(1, 269127437525492595L);
        entityChart.a("displayUnitId", "Unit", "displayUnit", 11).a(12, 742783698888310984L).a(1548).b(2, 5951867806527343833L);
        entityChart.a("projectId", "Project", "project", 11).a(13, 5655440148692498027L).a(1548).b(3, 2188540063660652420L);
        entityChart.b();

        io.objectbox.f.a_2 entityExpressionElement = builder.a("ExpressionElement");
        entityExpressionElement.a(2, 6209762441437408196L).b(14, 7240400497350697586L);
        entityExpressionElement.a(1);
        entityExpressionElement.a("id", 6).a(1, 7711387948747652290L).a(5);
        entityExpressionElement.a("elementId", 6).a(2, 2534691097508036433L).a(4);
        entityExpressionElement.a("order", 5).a(3, 9031675835685146858L).a(4);
        entityExpressionElement.a("type", 9).a(4, 177936154655496832L);
        entityExpressionElement.a("value", 9).a(5, 5182964297340213995L);
        entityExpressionElement.a("selectable", 1).a(6, 1109061528462978554L).a(4);
        entityExpressionElement.a("selected", 1).a(7, 8855369339358513161L).a(4);
        entityExpressionElement.a("tileType", 9).a(8, 3692343035536119870L);
        // This relation points back to the same entity, so one element can have another
        // ExpressionElement as its parent.
        entityExpressionElement.a("parentId", "ExpressionElement", "parent", 11).a(9, 2201045629743541329L).a(1548).b(4, 1720860231658051863L);
        entityExpressionElement.a("chartId", "Chart", "chart", 11).a(10, 4762413041149064554L).a(1548).b(5, 4801413390978087206L);
        entityExpressionElement.a("gaugeId", "Gauge", "gauge", 11).a(11, 4705043397018460254L).a(1548).b(6, 3420236823020528650L);
        entityExpressionElement.a("indicatorId", "Indicator", "indicator", 11).a(12, 8238986573189731968L).a(1548).b(7, 4306464840595099023L);
        entityExpressionElement.a("metricId", "Metric", "metric", 11).a(13, 2950675882287355945L).a(1548).b(8, 3531408421660100693L);
        // Property 14 with this uid is also the entity's last property declared at line 53, so
        // they must stay equal.
        entityExpressionElement.a("tankId", "Tank", "tank", 11).a(14, 7240400497350697586L).a(1548).b(9, 5069336970975513840L);
        entityExpressionElement.b();

        io.objectbox.f.a_2 entityGauge = builder.a("Gauge");
        entityGauge.a(3, 643106307877005608L).b(15, 8433541365017665691L);
        entityGauge.a(1);
        entityGauge.a("id", 6).a(1, 2982383904629885720L).a(5);
        entityGauge.a("title", 9).a(2, 1045878700762132770L);
        entityGauge.a("expression", 9).a(3, 8505327423914174052L);
        entityGauge.a("unknownDisplayUnitName", 9).a(4, 8537224977894759515L);
        entityGauge.a("min", 8).a(5, 4015635458123851861L).a(4);
        entityGauge.a("max", 8).a(6, 328042846233489429L).a(4);
        entityGauge.a("lowIndicatorColour", 5).a(7, 6354773948092190299L).a(4);
        entityGauge.a("middleIndicatorColour", 5).a(8, 7889415810025719731L).a(4);
        entityGauge.a("highIndicatorColour", 5).a(9, 933564772610139320L).a(4);
        entityGauge.a("lowToMiddleThreshold", 8).a(10, 8862635040106803722L).a(4);
        entityGauge.a("middleToHighThreshold", 8).a(11, 6299562797555503562L).a(4);
        entityGauge.a("dashboardPosition", 5).a(12, 361522814234195858L).a(4);
        entityGauge.a("sourceUnitId", "Unit", "sourceUnit", 11).a(13, 4401837286285952017L).a(1548).b(10, 1704921973104441244L);
        entityGauge.a("displayUnitId", "Unit", "displayUnit", 11).a(14, 2606681777316052878L).a(1548).b(11, 835583599568984701L);
        entityGauge.a("projectId", "Project", "project", 11).a(15, 8433541365017665691L).a(1548).b(12, 6513132771912785175L);
        entityGauge.b();

        io.objectbox.f.a_2 entityIndicator = builder.a("Indicator");
        entityIndicator.a(4, 3097481934214941234L).b(10, 3811643062136333941L);
        entityIndicator.a(1);
        entityIndicator.a("id", 6).a(1, 4427735142290126313L).a(5);
        entityIndicator.a("title", 9).a(2, 6492235844904265137L);
        entityIndicator.a("expression", 9).a(3, 6026108897334831517L);
        entityIndicator.a("lowIndicatorColour", 5).a(4, 5890366226152610339L).a(4);
        entityIndicator.a("middleIndicatorColour", 5).a(5, 3590416620588790564L).a(4);
        entityIndicator.a("highIndicatorColour", 5).a(6, 8644828300664602673L).a(4);
        entityIndicator.a("lowToMiddleThreshold", 8).a(7, 2441371059429026842L).a(4);
        entityIndicator.a("middleToHighThreshold", 8).a(8, 5401923013633960023L).a(4);
        entityIndicator.a("dashboardPosition", 5).a(9, 6250267908630081053L).a(4);
        entityIndicator.a("projectId", "Project", "project", 11).a(10, 3811643062136333941L).a(1548).b(13, 117162141267496843L);
        entityIndicator.b();

        io.objectbox.f.a_2 entityMetric = builder.a("Metric");
        entityMetric.a(5, 3887140638469823608L).b(11, 5264005419705578531L);
        entityMetric.a(1);
        entityMetric.a("id", 6).a(1, 1194178520599527962L).a(5);
        entityMetric.a("title", 9).a(2, 6292119870983212914L);
        entityMetric.a("expression", 9).a(3, 8261377995017304875L);
        entityMetric.a("unknownDisplayUnitName", 9).a(4, 6454448030887102774L);
        entityMetric.a("metric", 9).a(5, 8021758375773327333L);
        entityMetric.a("format", 9).a(6, 3772461236816253753L);
        entityMetric.a("action", 9).a(7, 6233895501791229695L);
        entityMetric.a("dashboardPosition", 5).a(8, 3437967128107816755L).a(4);
        entityMetric.a("sourceUnitId", "Unit", "sourceUnit", 11).a(9, 7814238140944663286L).a(1548).b(14, 4361251077064204907L);
        entityMetric.a("displayUnitId", "Unit", "displayUnit", 11).a(10, 2209227219114180344L).a(1548).b(15, 7256513156239372948L);
        entityMetric.a("projectId", "Project", "project", 11).a(11, 5264005419705578531L).a(1548).b(16, 6075852362215566090L);
        entityMetric.b();

        io.objectbox.f.a_2 entityProject = builder.a("Project");
        entityProject.a(6, 2477382361229873948L).b(6, 4757100860943997116L);
        entityProject.a(1);
        entityProject.a("id", 6).a(1, 2232074465432247676L).a(5);
        entityProject.a("name", 9).a(2, 6223026772092594084L);
        entityProject.a("icon", 5).a(3, 2642098088774058680L).a(4);
        entityProject.a("viewPin", 9).a(4, 6924589866154752278L);
        entityProject.a("timeout", 5).a(5, 5834789578828409212L).a(4);
        // Type 10 pairs with the Date latestEdit property in ProjectInfo. As the highest property,
        // it also fixes this entity's b(6, ...) above.
        entityProject.a("latestEdit", 10).a(6, 4757100860943997116L);
        entityProject.b();

        io.objectbox.f.a_2 entityTank = builder.a("Tank");
        entityTank.a(7, 215595888531106391L).b(12, 5033207730753046513L);
        entityTank.a(1);
        entityTank.a("id", 6).a(1, 8923284102493274386L).a(5);
        entityTank.a("title", 9).a(2, 648180457783545154L);
        entityTank.a("expression", 9).a(3, 1115580606706609500L);
        entityTank.a("min", 8).a(4, 6575947788247907894L).a(4);
        entityTank.a("max", 8).a(5, 4414846249535488218L).a(4);
        entityTank.a("lowIndicatorColour", 5).a(6, 9141609872713755853L).a(4);
        entityTank.a("middleIndicatorColour", 5).a(7, 1977383105491206297L).a(4);
        entityTank.a("highIndicatorColour", 5).a(8, 1173558788786669780L).a(4);
        entityTank.a("lowToMiddleThreshold", 8).a(9, 7323892328230216148L).a(4);
        entityTank.a("middleToHighThreshold", 8).a(10, 484557447618339292L).a(4);
        entityTank.a("dashboardPosition", 5).a(11, 2648634369117753317L).a(4);
        entityTank.a("projectId", "Project", "project", 11).a(12, 5033207730753046513L).a(1548).b(17, 4893892696115784967L);
        entityTank.b();

        io.objectbox.f.a_2 entityTransmitter = builder.a("Transmitter");
        entityTransmitter.a(8, 6518879590669064420L).b(3, 4829603107722353469L);
        entityTransmitter.a(1);
        entityTransmitter.a("id", 6).a(1, 7500599618710651493L).a(5);
        entityTransmitter.a("dataTag", 9).a(2, 6934402543247240255L);
        entityTransmitter.a("unit", 9).a(3, 4829603107722353469L);
        entityTransmitter.b();

        io.objectbox.f.a_2 entityTransmitterDescription = builder.a("TransmitterDescription");
        entityTransmitterDescription.a(9, 7918047195333159972L).b(4, 5771119224555768434L);
        entityTransmitterDescription.a(1);
        entityTransmitterDescription.a("id", 6).a(1, 6967218000209930979L).a(5);
        entityTransmitterDescription.a("description", 9).a(2, 8419329874976878519L);
        entityTransmitterDescription.a("projectId", "Project", "project", 11).a(3, 6058063797486590552L).a(1548).b(18, 5016905237627576963L);
        // This index id, 19, is the highest one in the model and must stay in step with
        // builder.b(19, ...) at the top.
        entityTransmitterDescription.a("transmitterId", "Transmitter", "transmitter", 11).a(4, 5771119224555768434L).a(1548).b(19, 289694698331246442L);
        entityTransmitterDescription.b();

        io.objectbox.f.a_2 entityUnit = builder.a("Unit");
        entityUnit.a(10, 245269358012066100L).b(6, 2807578387789855221L);
        entityUnit.a(1);
        entityUnit.a("id", 6).a(1, 2902253606915138530L).a(5);
        entityUnit.a("hexValue", 9).a(2, 3359899476633570298L);
        entityUnit.a("group", 9).a(3, 2563180026167865199L);
        entityUnit.a("name", 9).a(4, 944366110109129907L);
        entityUnit.a("symbol", 9).a(5, 1316544366556228443L);
        entityUnit.a("ratio", 8).a(6, 2807578387789855221L).a(4);
        entityUnit.b();

        // The returned bytes are passed to the b_2 constructor in createModel().
        return builder.a();
    }
}
