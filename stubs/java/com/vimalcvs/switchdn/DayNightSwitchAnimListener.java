// Stand-in for the DayNightSwitch library (no registry serves it): follows the switch's animation.
package com.vimalcvs.switchdn;

public interface DayNightSwitchAnimListener {
    void onAnimStart();

    void onAnimValueChanged(float value);

    void onAnimEnd();
}
