package sample;

// In scope, but without @ProfileClass: only the methods listed in PROFILED_METHODS are profiled.
public class Plain {

    public int listedIn() {
        return 1;
    }

    public String other() {
        return String.valueOf(this.listedIn());
    }

}
