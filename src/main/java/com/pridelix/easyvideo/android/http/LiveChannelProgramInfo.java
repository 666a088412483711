/*
 * Holds one day's label and its list of LiveProgramItem. parseWeek turns a JSON object keyed by
 * day names into an ordered multi-day view. fastjson builds a Map from the JSON, then the fixed
 * dayKeys are walked in order. Each day that is present is copied into a LiveProgramInfoOfWeek,
 * whose two lists are filled in step.
 */
package com.pridelix.easyvideo.android.http;

import com.alibaba.fastjson.TypeReference;
import com.pridelix.easyvideo.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveChannelProgramInfo {

    /**
     * This order sets the order of the output lists; any JSON key not listed here is dropped.
     */
    private static final String[] dayKeys = new String[] {"beforeYesterday", "yesterday",
            "today", "tomorrow", "afterTomorrow"};
    private String dayofweek;

    List<LiveProgramItem> programs;

    public static LiveProgramInfoOfWeek parseWeek(String json) {
        Map<String, LiveChannelProgramInfo> weekProgramInfo = JsonUtils.parseWithTypeReference(json,
                new TypeReference<Map<String, LiveChannelProgramInfo>>() {
                });
        // A null from the parser makes parseWeek return null, so callers must check for it. An
        // empty map instead gives an object with two empty lists.
        if (weekProgramInfo != null) {
            LiveProgramInfoOfWeek programInfoOfWeek = new LiveProgramInfoOfWeek();
            for (int i = 0; i < dayKeys.length; i++) {
                LiveChannelProgramInfo dayInfo = weekProgramInfo.get(dayKeys[i]);
                // Missing days are skipped rather than filled, so index 2 is not always "today":
                // with only today and tomorrow in the JSON, today lands at index 0.
                if(dayInfo != null) {
                    // Label and day info are added in the same step, so in parseWeek's result
                    // dayLabels.get(i) belongs to allLiveProgramInfo.get(i). The label is null if
                    // the day object had no dayofweek.
                    programInfoOfWeek.dayLabels.add(dayInfo.getDayofweek());
                    programInfoOfWeek.allLiveProgramInfo.add(dayInfo);
                }
            }
            return programInfoOfWeek;
        }
        return null;
    }

    public String getDayofweek() {
        return dayofweek;
    }

    public List<LiveProgramItem> getPrograms() {
        return programs;
    }

    public void setDayofweek(String dayofweek) {
        this.dayofweek = dayofweek;
    }

    public void setPrograms(List<LiveProgramItem> programs) {
        this.programs = programs;

    }

    public static class LiveProgramInfoOfWeek {
        private List<String> dayLabels;
        private List<LiveChannelProgramInfo> allLiveProgramInfo;

        public LiveProgramInfoOfWeek(){
            dayLabels = new ArrayList<String>();
            allLiveProgramInfo = new ArrayList<LiveChannelProgramInfo>();
        }

        public List<LiveChannelProgramInfo> getAllLiveProgramInfo() {
            return allLiveProgramInfo;
        }

        public List<String> getDayLables() {
            return this.dayLabels;
        }

        public void setAllLiveProgramInfo(List<LiveChannelProgramInfo> allLiveProgramInfo) {
            this.allLiveProgramInfo = allLiveProgramInfo;
        }

        public void setDayLables(List<String> dayLabels) {
            this.dayLabels = dayLabels;
        }
    }
}
