/*
 * Event categories with integer codes; 0 to 12 run consecutively, and UNKNOWN uses 100.
 */
package com.renbevia.repositoriesimpl.models

enum class EventType(val value: Int) {
    FLIGHT(0),
    CAR_RENTAL(1),
    TRAIN(2),
    CRUISE(3),
    BUS(4),
    WALK(5),
    HOTEL(6),
    VACATION_RENTAL(7),
    CAMP(8),
    EVENT(9),
    AUTOMOBILE(10),
    FOOD(11),
    INFO(12),
    UNKNOWN(100)
}
