// Stand-in for the game class net.minecraft.class_315 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_315 {
    public class_304 field_1824;
    public class_304 field_1832;
    public boolean field_1837;
    public class_304[] field_1839;
    public boolean field_1842;
    public class_304 field_1849;
    public class_304 field_1867;
    public class_304 field_1869;
    public class_304 field_1881;
    public String field_1883;
    public class_304 field_1886;
    public List<String> field_1887;
    public class_304 field_1894;
    public class_304 field_1903;
    public class_304 field_1904;
    public class_304 field_1913;
    public boolean field_1914;
    public void method_1635(class_1664 a0, Boolean a1) {}
    public boolean method_1639() { return false; }
    public void method_1640() {}
    public float method_19343(float a) { return 0.0F; }
    public void method_31043(class_5498 a) {}
    public class_5498 method_31044() { return null; }
    public boolean method_32594(class_1664 a) { return false; }
    public int method_38521() { return 0; }
    public class_7172<Boolean> method_41772() { return null; }
    public class_7172<Boolean> method_41784() { return null; }
    public class_7172<Boolean> method_41792() { return null; }
    public class_7172<class_6597> method_41798() { return null; }
    public class_7172<Double> method_41801() { return null; }
    public class_7172<Double> method_41803() { return null; }
    public class_7172<Integer> method_41805() { return null; }
    public class_7172<Double> method_41806() { return null; }
    public class_7172<Boolean> method_41807() { return null; }
    public class_7172<Integer> method_41808() { return null; }
    public class_7172<Boolean> method_42423() { return null; }
    public class_7172<Boolean> method_42427() { return null; }
    public class_7172<Boolean> method_42429() { return null; }
    public class_7172<Boolean> method_42431() { return null; }
    public class_7172<Boolean> method_42433() { return null; }
    public class_7172<Boolean> method_42435() { return null; }
    public class_7172<Boolean> method_42437() { return null; }
    public class_7172<Boolean> method_42438() { return null; }
    public class_7172<Boolean> method_42439() { return null; }
    public class_7172<Boolean> method_42442() { return null; }
    public class_7172<Boolean> method_42443() { return null; }
    public class_7172<Boolean> method_42444() { return null; }
    public class_7172<Boolean> method_42446() { return null; }
    public class_7172<Boolean> method_42447() { return null; }
    public class_7172<Boolean> method_42448() { return null; }
    public class_7172<Boolean> method_42452() { return null; }
    public class_7172<Double> method_42453() { return null; }
    public class_7172<Double> method_42454() { return null; }
    public class_7172<Double> method_42472() { return null; }
    public class_7172<Double> method_42473() { return null; }
    public class_7172<Integer> method_42474() { return null; }
    public class_7172<class_4066> method_42475() { return null; }
    public class_7172<Double> method_42495() { return null; }
    public class_7172<Integer> method_42503() { return null; }
    public class_7172<Integer> method_42510() { return null; }
    public class_7172<Double> method_42517() { return null; }
    public class_7172<Integer> method_42524() { return null; }
    public class_7172<class_4063> method_42528() { return null; }
    public class_7172<class_1659> method_42539() { return null; }
    public class_7172<Double> method_42542() { return null; }
    public class_7172<Double> method_42546() { return null; }
    public class_7172<Double> method_42550() { return null; }
    public class_7172<class_1306> method_42552() { return null; }
    public class_7172<Double> method_42554() { return null; }
    public class_7172<Double> method_42556() { return null; }
    public class_7172<Double> method_42561() { return null; }
    public class_7172<Integer> method_42563() { return null; }
    public class_7172<class_4061> method_42565() { return null; }
    public class_7172<Boolean> method_44026() { return null; }
    public class_7172<Double> method_45578(class_3419 a) { return null; }
    public class_7172<Double> method_45581() { return null; }
    public class_7172<Boolean> method_47395() { return null; }
    public class_7172<Double> method_48191() { return null; }
    public class_7172<Double> method_48580() { return null; }
    public class_7172<Double> method_48581() { return null; }
    public class_7172<Double> method_48974() { return null; }
    public void method_49598(Object a) {}
    public class_7172<Boolean> method_49600() { return null; }
    public class_7172<Boolean> method_54581() { return null; }
    public class_7172<Integer> method_57702() { return null; }
    public int method_57703() { return 0; }
    public class_7172<class_9927> method_61970() { return null; }
    public class_7172<Boolean> method_64858() { return null; }
    public class_7172<Integer> method_71270() { return null; }
    public class_7172<Boolean> method_72706() { return null; }
    public class_7172<Integer> method_72709() { return null; }
    public class_7172<class_5365> method_75329() { return null; }
    public class_7172<Integer> method_75333() { return null; }
    public class_7172<Boolean> method_75334() { return null; }
    public class_7172<Boolean> method_75335() { return null; }
    public class_7172<Double> method_76253() { return null; }
}
