package com.renbevia.repositoriesimpl

import android.content.Context
import io.realm.at
import io.realm.ax

object DatabaseManager {

        /**
         * 17 must equal the last version Migration steps to, so raise both together.
         */
        fun setup(context: Context) {
            at.c(ax.a_2(context).a(17L).a(Migration()).a(RealmModule()).a())
        }

}
