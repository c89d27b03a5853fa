// Stand-in for the Pangle ad SDK's FilterWord (one reason offered in the dislike dialog).
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
