package blue;

public interface ConfigListener {

    // a new lumber file has been selected
    public void newLumber(String lumberFile);

    // a new parameter file has been selected
    public void newParameter(String pFile);
}
