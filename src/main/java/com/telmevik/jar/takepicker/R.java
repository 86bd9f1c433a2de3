package com.telmevik.jar.takepicker;

public final class R {
    public static final class anim {
        public static final int push_bottom_in=0x7f040000;
        public static final int push_bottom_out=0x7f040001;
        public static final int push_left_in=0x7f040002;
        public static final int push_left_out=0x7f040003;
        public static final int push_right_in=0x7f040004;
        public static final int push_right_out=0x7f040005;
        public static final int push_top_in=0x7f040006;
        public static final int push_top_out=0x7f040007;
    }
    public static final class attr {
        public static final int border_width=0x7f010007;
        public static final int border_color=0x7f010008;
        public static final int corner_radius=0x7f010057;
        public static final int mutate_background=0x7f010058;
        public static final int oval=0x7f010059;
    }
    public static final class drawable {
        public static final int btn_report_selector=0x7f020017;
        public static final int ic_launcher=0x7f02005d;
        public static final int shape_roundrect_report_btn_normal=0x7f0200c2;
        public static final int shape_roundrect_report_btn_selected=0x7f0200c3;
    }
    public static final class id {
        public static final int btn_album=0x7f0800c0;
        public static final int btn_cancel_join=0x7f0800c2;
        public static final int btn_photo_graph=0x7f0800c1;
        public static final int pop_layout=0x7f0800bf;
    }
    public static final class layout {
        public static final int cover_select_pop_layout=0x7f030018;
    }
    public static final class string {
        public static final int action_settings=0x7f050023;
        public static final int album=0x7f050024;
        public static final int app_name=0x7f050025;
        public static final int camera_cancel=0x7f050034;
        public static final int finish=0x7f050044;
        public static final int invalidSD=0x7f050047;
        public static final int join_cancel_txt=0x7f050048;
        public static final int no_photo=0x7f05004d;
        public static final int only_choose_num=0x7f050054;
        public static final int photo=0x7f050056;
        public static final int pic_not_valid=0x7f050057;
        public static final int preview=0x7f050058;
        public static final int unfinished=0x7f05006f;
        public static final int user_info_photo_album=0x7f050070;
        public static final int user_info_photo_camera=0x7f050071;
        public static final int user_no_camera=0x7f050072;
    }
    public static final class style {
        public static final int AnimBottom=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] RoundedImageView={
            0x0101011d, 0x7f010007, 0x7f010008, 0x7f010057,
            0x7f010058, 0x7f010059
        };
        public static final int RoundedImageView_android_scaleType=0;
        public static final int RoundedImageView_border_color=2;
        public static final int RoundedImageView_border_width=1;
        public static final int RoundedImageView_corner_radius=3;
        public static final int RoundedImageView_mutate_background=4;
        public static final int RoundedImageView_oval=5;
    };
}
