package hk.m4s.pro.carman.channel.repair;

import android.support.v4.app.Fragment;

/**
 * 预约维修频道（主界面只声明了这个字段类型）
 */
public class ChannelOrderRepairFragment extends Fragment {
}
