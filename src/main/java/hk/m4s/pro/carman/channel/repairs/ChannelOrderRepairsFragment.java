package hk.m4s.pro.carman.channel.repairs;

import android.support.v4.app.Fragment;

/**
 * 推荐企业预约频道（主界面只声明了这个字段类型）
 */
public class ChannelOrderRepairsFragment extends Fragment {
}
