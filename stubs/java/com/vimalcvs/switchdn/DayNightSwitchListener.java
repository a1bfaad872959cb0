// Stand-in for the DayNightSwitch library (no registry serves it): told the new state on each switch.
package com.vimalcvs.switchdn;

public interface DayNightSwitchListener {
    void onSwitch(boolean isNight);
}
