package com.talrevo.base.mode;

import java.util.List;
import java.util.Map;

/** The switch config: one entry per ad position. */
public class YLuckRelevantEntry {
    private List<Map<String, Object>> position_detail_list;

    public List<Map<String, Object>> getPosition_detail_list() {
        return position_detail_list;
    }
}
