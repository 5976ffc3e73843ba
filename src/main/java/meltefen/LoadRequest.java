package meltefen;

/**
 * One loadImageWithCallback call: its URI and whether it has ended.
 */
public class LoadRequest {
    public String imageUri;
    public boolean finished;
}
