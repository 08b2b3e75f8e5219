// Stand-in for Freshchat's com.freshchat.consumer.sdk.ConversationOptions (freshchat-android, not served): which conversations to show.
package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the filterByTags arguments, copying the tag list; filters nothing itself.
 */
public class ConversationOptions {

    private List<String> tags = new ArrayList<>();
    private String filteredViewTitle;

    public ConversationOptions filterByTags(List<String> tags, String filteredViewTitle) {
        this.tags = new ArrayList<>(tags);
        this.filteredViewTitle = filteredViewTitle;
        return this;
    }

    @Override
    public String toString() {
        return "ConversationOptions{tags=" + tags + ", title=" + filteredViewTitle + "}";
    }
}
