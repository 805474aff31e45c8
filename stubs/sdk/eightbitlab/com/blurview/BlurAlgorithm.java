// Stand-in for BlurView's BlurAlgorithm (com.eightbitlab:blurview, not served).
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
