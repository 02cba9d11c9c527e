// Stand-in for the Xiaomi ad mediation library's reward, handed over when a reward video has
// been watched to the end.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
