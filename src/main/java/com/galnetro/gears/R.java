package com.galnetro.gears;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int buddy=0x7f020001;
        public static final int gear_sm=0x7f020002;
        public static final int header=0x7f020003;
        public static final int icon=0x7f020004;
    }
    public static final class id {
        public static final int delete_button=0x7f050006;
        public static final int gear_button=0x7f05000b;
        public static final int gear_table=0x7f050007;
        public static final int parent=0x7f050000;
        public static final int pinion=0x7f050009;
        public static final int ratio=0x7f050008;
        public static final int result_parent=0x7f05000e;
        public static final int rollout_button=0x7f05000d;
        public static final int save_button=0x7f050005;
        public static final int save_buttons=0x7f050004;
        public static final int save_table=0x7f050001;
        public static final int saveas=0x7f050003;
        public static final int saved=0x7f050002;
        public static final int spur=0x7f05000a;
        public static final int tire=0x7f05000c;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int preferences=0x7f030001;
        public static final int table=0x7f030002;
    }
    public static final class string {
        public static final int alert_confirm_delete=0x7f040000;
        public static final int alert_confirm_delete_setting=0x7f040001;
        public static final int alert_dialog_cancel=0x7f040002;
        public static final int alert_dialog_ok=0x7f040003;
        public static final int alert_error=0x7f040004;
        public static final int alert_invalid_data_ratio=0x7f040005;
        public static final int alert_invalid_data_rollout=0x7f040006;
        public static final int alert_invalid_data_save=0x7f040007;
        public static final int app_name=0x7f040008;
        public static final int delete_title=0x7f040009;
        public static final int gearratio_title=0x7f04000a;
        public static final int header=0x7f04000b;
        public static final int pinion_title=0x7f04000c;
        public static final int ratio_title=0x7f04000d;
        public static final int rollout_title=0x7f04000e;
        public static final int save_title=0x7f04000f;
        public static final int saveas_title=0x7f040010;
        public static final int saved_title=0x7f040011;
        public static final int spur_title=0x7f040012;
        public static final int tire_title=0x7f040013;
    }
}
