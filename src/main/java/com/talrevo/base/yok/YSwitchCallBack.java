package com.talrevo.base.yok;

import com.talrevo.base.mode.YLuckRelevantEntry;

/** Result of the switch config requests. */
public interface YSwitchCallBack {
    void success(YLuckRelevantEntry entry);

    void error();

    void isSwitch(boolean isSwitch);
}
