package com.daltaro.model.festival;

import com.daltaro.model.Component;
import com.daltaro.model.Hashtag;

import java.util.Collections;
import java.util.List;

/**
 * A COMPONENT model used to represent the data to present hashtag search results.
 */
public class Hashtags extends Component {
    /**
     * Generated serialVersionUID.
     */
    private static final long serialVersionUID = 8247619142141355372L;

    /**
     * May stay null when nothing is set; read it through getHashtags() so callers never see null.
     */
    private List<Hashtag> hashtags;

    /**
     * @return Hashtags, or an empty list if none are set.
     */
    public List<Hashtag> getHashtags() {
        // The empty list returned for null is immutable, so callers must not add to it.
        return hashtags != null ? hashtags : Collections.<Hashtag>emptyList();
    }

    public void setHashtags(List<Hashtag> hashtags) {
        this.hashtags = hashtags;
    }

    @Override
    public String toString() {
        return "Hashtags{" +
                "hashtags=" + hashtags +
                '}';
    }
}
