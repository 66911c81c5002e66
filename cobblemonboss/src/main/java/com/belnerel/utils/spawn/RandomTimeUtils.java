/*
 * Computes spawn intervals in ticks with optional random jitter taken from config.
 * calculateRandomizedInterval reads the enable flag and the jitter bounds from ConfigManager, adds
 * or subtracts a random magnitude, then clamps the result to 100..72000. generateRandomAdjustValue
 * makes the same signed draw without reading config and without clamping.
 */
package com.belnerel.utils.spawn;

import com.belnerel.manager.ConfigManager;

import java.util.concurrent.ThreadLocalRandom;

public class RandomTimeUtils {
    /**
     * 基于基础刷新间隔计算带随机波动的刷新间隔
     *
     * @param baseInterval 基础刷新间隔（刻）
     * @return int 最终的刷新间隔（确保在100-72000刻范围内）
     */
    public static int calculateRandomizedInterval(int baseInterval) {
        // 检查随机时间功能是否启用
        if (!ConfigManager.isSpawnTimeRandomEnabled()) {
            // When randomness is off, the base interval is returned without the 100..72000 clamp.
            return baseInterval;
        }

        // 获取随机波动的最小/最大值
        int randomMin = ConfigManager.getSpawnTimeRandomMin();
        int randomMax = ConfigManager.getSpawnTimeRandomMax();

        // 确保最小值不大于最大值
        if (randomMin > randomMax) {
            // This collapses the range to the single value randomMax, and nextInt(a, a + 1) always
            // yields a.
            randomMin = randomMax;
        }

        // 生成随机波动值
        int randomValue = ThreadLocalRandom.current().nextInt(randomMin, randomMax + 1);

        // 决定是添加还是减去随机值（50%概率）
        boolean isAdd = ThreadLocalRandom.current().nextBoolean();
        // Example: base 6000, draw 1200 and subtract gives 4800; with add it gives 7200.
        int finalInterval = isAdd ? baseInterval + randomValue : baseInterval - randomValue;

        // 确保最终间隔在合法范围内（100-72000刻）
        finalInterval = ensureIntervalInLegalRange(finalInterval);

        return finalInterval;
    }

    /**
     * 确保刷新间隔在有效范围内
     *
     * @param interval 计算的刷新间隔
     * @return 调整到合法范围后的间隔
     */
    private static int ensureIntervalInLegalRange(int interval) {
        // 最小合法间隔：100刻（约5秒）
        int minLegalInterval = 100;
        // 最大合法间隔：72000刻（1小时）
        int maxLegalInterval = 72000;

        // 确保不小于最小值
        interval = Math.max(interval, minLegalInterval);
        // 确保不大于最大值
        interval = Math.min(interval, maxLegalInterval);

        // Example: 50 becomes 100, 80000 becomes 72000, and 6000 is unchanged.
        return interval;
    }

    /**
     * 生成指定范围内的随机波动值
     *
     * @param min 最小值
     * @param max 最大值
     * @return 随机生成的波动值（可正可负）
     */
    public static int generateRandomAdjustValue(int min, int max) {
        // An inverted range is collapsed to max, so the magnitude is always exactly max.
        if (min > max) {
            min = max;
        }
        // The bound is max + 1, so max itself can be drawn.
        int randomValue = ThreadLocalRandom.current().nextInt(min, max + 1);
        // 随机决定是添加还是减去
        return ThreadLocalRandom.current().nextBoolean() ? randomValue : -randomValue;
    }
}
